/*
 * Adapts an Android Cursor to the ISQLiteCursor interface by passing each call straight to the
 * wrapped cursor, adding no checks or conversions.
 */
package com.solveren.android.common.sqlite;

import android.database.Cursor;

import com.solveren.common.database.ISQLiteCursor;

public class SQLiteCursor implements ISQLiteCursor {

	/**
	 * The Android cursor that receives every call; closing this wrapper closes it.
	 */
	private Cursor delegate;

	public SQLiteCursor(Cursor delegate) {
		this.delegate = delegate;
	}
	
	@Override
	public int getCount() {
		return delegate.getCount();
	}

	@Override
	public int getColumnIndex(String columnName) {
		return delegate.getColumnIndex(columnName);
	}

	@Override
	public boolean moveToNext() {
		return delegate.moveToNext();
	}

	@Override
	public void close() {
		delegate.close();
	}

	@Override
	public boolean isNull(int index) {
		return delegate.isNull(index);
	}

	@Override
	public byte[] getBlob(int index) {
		return delegate.getBlob(index);
	}

	@Override
	public int getInt(int columnIndex) {
		return delegate.getInt(columnIndex);
	}

	@Override
	public long getLong(int columnIndex) {
		return delegate.getLong(columnIndex);
	}

	@Override
	public String getString(int columnIndex) {
		return delegate.getString(columnIndex);
	}

	@Override
	public double getDouble(int columnIndex) {
		return delegate.getDouble(columnIndex); 
	}

	@Override
	public int getType(int index) {
		return delegate.getType(index);
	}

}
