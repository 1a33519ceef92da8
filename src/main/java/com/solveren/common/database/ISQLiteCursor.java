/*
 * Read-side view of query results: step through rows with moveToNext, look up column indexes by
 * name, read typed values per column, then close.
 */
package com.solveren.common.database;

public interface ISQLiteCursor {
    int getCount();
    boolean moveToNext();

    int getColumnIndex(String columnName);
    boolean isNull(int column);
    int getType(int column);
    int getInt(int column);
    long getLong(int column);
    double getDouble(int column);
    String getString(int column);
    byte[] getBlob(int column);

    void close();
}
