/*
 * Wraps the platform CancellationSignal, which is only created on Jelly Bean or higher; on older
 * versions the delegate stays null. With no delegate, queries run without a signal, cancel does
 * nothing and isCancelled is always false.
 */
package com.solveren.wlc.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import com.lorbebex.common.android.utils.AndroidVersionUtils;

public class SQLiteCancellationSignalWrapper {

	private CancellationSignal delegate;

	public SQLiteCancellationSignalWrapper() {
		if (AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
			delegate = new CancellationSignal();
		} else {
			delegate = null;
		}
	}

	public Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
		return delegate == null ? db.rawQuery(sql, selectionArgs) : db.rawQuery(sql, selectionArgs, delegate);
	}

	public Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs) {
		// The null is the edit-table argument, as in the plain overload.
		return delegate == null ? db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, null) : db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, null, delegate);
	}

	public void cancel() {
		if (delegate != null) {
			delegate.cancel();
		}
	}

	public boolean isCancelled() {
		if (delegate != null) {
			return delegate.isCanceled();
		}
		return false;
	}

	public void throwIfCancelled() {
		if (isCancelled()) {
			throw new NoomOperationCancelledException();
		}
	}

	public void rethrowAsOperationCancelledIfCancelled(Throwable t) {
		if (AndroidVersionUtils.isVersionJellyBeanOrHigher()) {
			// The OperationCanceledException class is only touched behind the version check;
			// isAssignableFrom also matches subclasses. Any other throwable returns normally, so
			// the caller must throw it.
			if (OperationCanceledException.class.isAssignableFrom(t.getClass())) {
				throw new NoomOperationCancelledException(t);
			}
		}
	}

	public static class NoomOperationCancelledException extends RuntimeException {
		public NoomOperationCancelledException() {
		}
		public NoomOperationCancelledException(Throwable t) {
			super(t);
		}
	}
}
