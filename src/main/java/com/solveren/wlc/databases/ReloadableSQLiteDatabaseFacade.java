package com.solveren.wlc.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;

import com.crashlytics.android.Crashlytics;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Wraps a SQLiteDatabase that can be swapped at runtime. A read lock is held for each query and
 * for as long as its cursor stays open. The write lock guards reload, execSQL and close, so the
 * database is never closed under a live cursor.
 */
public class ReloadableSQLiteDatabaseFacade implements SQLiteDatabaseFacade {
	
	// To prevent check for reloads from locking the UI thread on every query, only check at most once every 1 second(s).
	private static final long MIN_TIME_BETWEEN_RELOAD_CHECKS = 1000;
	
	// To prevent a query flood from blocking future checks, wait at most 200 ms during a check for all reading threads to finish.
	private static final long RELOAD_CHECK_WRITE_LOCK_TIMEOUT = 200;
	
	private final Context appContext;
	
	private SQLiteDatabase sqliteDatabase;
	private final ReadWriteLock reloadLock;
	private final ReloaderFactory reloaderFactory;
	private long lastReloadCheckTimestamp;
	private final DatabaseFacadeReloadListener databaseFacadeReloadListener;
	
	public ReloadableSQLiteDatabaseFacade(Context appContext, SQLiteDatabase initialSqliteDatabase, ReloaderFactory reloaderFactory, DatabaseFacadeReloadListener databaseFacadeReloadListener) {
		super();
		this.appContext = appContext;
		this.sqliteDatabase = initialSqliteDatabase;
		this.reloadLock = new ReentrantReadWriteLock();
		this.reloaderFactory = reloaderFactory;
		// -1 means no check has been made yet, so the first query always checks for a reload.
		this.lastReloadCheckTimestamp =  -1;
		this.databaseFacadeReloadListener = databaseFacadeReloadListener;
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return rawQuery(sql, selectionArgs, null);
	}

	@Override
	public Cursor rawQuery(String sql, String[] selectionArgs, SQLiteCancellationSignalWrapper cancellationSignal) {

		// This is checked before any lock is taken, so a cancelled request never waits on a
		// reload.
		if (cancellationSignal != null) {
			cancellationSignal.throwIfCancelled();
		}
		
		// A closed facade returns a zero-row cursor instead of throwing. This covers both an
		// explicit close and corruption recovery.
		if (isClosed()) {
			return getFakeEmptyCursor();
		}

		// The reload runs before the read lock is taken. A thread holding the read lock cannot
		// also get the write lock.
		reloadDelegateIfNecessary();
		
		final Cursor queryResultCursor;
		final Lock queryReadLock = reloadLock.readLock();
		queryReadLock.lock(); // lock the read lock throughout the query and the returned cursor outside this method scope

		Cursor cursor = null;
		try {
			SQLiteDatabase.CursorFactory cursorFactory = FastSqliteCursorFactory.getInstance();
			if (cancellationSignal != null) {
				cursor = cancellationSignal.rawQueryWithFactory(sqliteDatabase, cursorFactory, sql, selectionArgs);
			} else {
				cursor = sqliteDatabase.rawQueryWithFactory(cursorFactory, sql, selectionArgs, null);
			}
			
			// Force read to cursor window to test for corruption.
			// getColumnNames should force the cursor to do it's lazy load thing into a CursorWindow, thus can
			// encounter corruption at this time rather than later.
			cursor.getColumnNames();
			// Stepping forward and back fills the window and leaves the cursor at its starting
			// position.
			cursor.moveToNext();
			cursor.moveToPrevious();
			// From here the wrapper owns the read lock and releases it only on close. A cursor
			// that is never closed blocks reloads, execSQL and close.
			queryResultCursor = new CloseNotifyingCursor(cursor, queryReadLock);

		} catch (SQLiteDatabaseCorruptException e) {
			return startCorruptionRecovery(cursor, queryReadLock, e);
		} catch (SQLiteDiskIOException e) {
			return startCorruptionRecovery(cursor, queryReadLock, e);
		} catch (Throwable e) {
			// The lock is released before rethrowing. An OperationCanceledException becomes
			// NoomOperationCancelledException; anything else is wrapped.
			safelyCloseCursor(cursor);
			queryReadLock.unlock();
			if (cancellationSignal != null) {
				cancellationSignal.rethrowAsOperationCancelledIfCancelled(e);
			}
			throw new RuntimeException(e);
		}

		return queryResultCursor;
	}
	
	@Override
	public void execSQL(String sql) {
		if (!isClosed()) {
			Lock writeLock = reloadLock.writeLock();
			// A thread must close its own open cursors first, because a read lock cannot be
			// upgraded to the write lock.
			writeLock.lock();
			try {
				sqliteDatabase.execSQL(sql);
			} catch (Throwable t) {
				// Every failure is rethrown as IllegalArgumentException carrying the SQL text.
				throw new IllegalArgumentException("Error executing SQL: " + sql, t);
			} finally {
				writeLock.unlock();
			}
		}
	}
	
	@Override
	public void close() {
		if (!isClosed()) {
			Lock writeLock = reloadLock.writeLock();
			writeLock.lock();
			try {
				try {
					sqliteDatabase.close();
				} catch (Throwable t) {
					// Ignore errors
				}
				// Setting this to null makes isClosed() true, so later queries get the empty
				// cursor.
				sqliteDatabase = null;
			} finally {
				writeLock.unlock();
			}
		}
	}

	/**
	 * The write lock is reentrant, so the nested close() is fine. The listener runs while the lock
	 * is held, so no query sees the new database before it returns.
	 */
	protected synchronized void setDelegate (SQLiteDatabase database) {
		
		Lock writeLock = reloadLock.writeLock();
		writeLock.lock();
		try {
			close();
			sqliteDatabase = database;
			databaseFacadeReloadListener.onDatabaseReloaded();
		} finally {
			writeLock.unlock();
		}
	}
	
	private synchronized void reloadDelegateIfNecessary() {
		
		// Check for reloads the first time and then no more often than 1 time per second(s)
		long currentTime = new Date().getTime();
		boolean hasLastCheck = lastReloadCheckTimestamp > 0;
		// For example, with a last check at 10,000 ms, a query at 10,999 skips the check and one
		// at 11,000 checks.
		if (!hasLastCheck || (currentTime - lastReloadCheckTimestamp) >= MIN_TIME_BETWEEN_RELOAD_CHECKS) {
		
			// Try to lock the write lock. We need to block in order to reload since we close the underlying database in the
			// process, and that would rip the rug out from under readers operating against other built Cursors.
			// If the active readers have not all finished within the timeout, give up and check again later.
			Lock writeLock = reloadLock.writeLock();
			try {
				if (!writeLock.tryLock(RELOAD_CHECK_WRITE_LOCK_TIMEOUT, TimeUnit.MILLISECONDS)) {
					// Try again later
					return;
				}
			} catch (InterruptedException e) {
				// Try again later
				return;
			}
			
			// The timestamp is set only after the lock is taken, so a timed-out attempt retries on
			// the next query.
			lastReloadCheckTimestamp = currentTime;
			
			try {
				DelegateReloader reloader = reloaderFactory.getReloader();
				if (reloader.isReloadNeeded()) {
					SQLiteDatabase newDB = reloader.reload();
					if (newDB != null) {
						setDelegate(newDB);
					} else {
						// This propagates out of rawQuery, and the old database stays in place.
						throw new IllegalStateException("Reload is required but failed");
					}
				}
			} finally {
				writeLock.unlock();
			}
		}
	}	
	
	@Override
	public void testViaSimpleSql() {
		Cursor c = rawQuery("SELECT 1", null);
		c.close();
	}
	
	private boolean isClosed() {
		return (sqliteDatabase == null || !sqliteDatabase.isOpen());
	}
	
	private Cursor getFakeEmptyCursor() {
		return new MatrixCursor(new String[] {"fake"}, 0);
	}
	
	private void safelyCloseCursor(Cursor cursor) {
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Throwable t) {}
		}
	}
	
	/**
	 * The read lock must be released before close(), which needs the write lock.
	 */
	private Cursor startCorruptionRecovery(Cursor activeCursor, Lock queryReadLock, Throwable t) {
		safelyCloseCursor(activeCursor);
		queryReadLock.unlock();
		Crashlytics.logException(t);
		ResetAndReloadDatabasesAfterCorruptionActivity.launchActivity(appContext);
		close();
		return getFakeEmptyCursor();
	}

	/**
	 * This releases the reentrant read lock when the user is done with their cursor.
	 */
	private class CloseNotifyingCursor extends CursorWrapper {
		
		private Lock readLock;
		
		public CloseNotifyingCursor(Cursor cursor, Lock readLock) {
			super(cursor);
			this.readLock = readLock;
		}
		
		@Override
		public void close() {
			super.close();
			// This releases the read lock taken in rawQuery, so each wrapper must be closed
			// exactly once.
			readLock.unlock();
		}
	}
	
	public interface DelegateReloader {
		SQLiteDatabase reload();
		boolean isReloadNeeded();
	}
	
	public interface ReloaderFactory {
		DelegateReloader getReloader();
	}
	
	public interface DatabaseFacadeReloadListener {
		void onDatabaseReloaded();
	}
}
