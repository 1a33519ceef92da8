/*
 * Supplies SQLite cursors that cache the row range held by their current cursor window. The
 * factory is a shared singleton. Each cursor it creates skips the base onMove call for any
 * position already inside that range, and resets the cache whenever the window is replaced or the
 * query is rerun.
 */
package com.solveren.wlc.databases;

import android.database.Cursor;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;

public class FastSqliteCursorFactory implements SQLiteDatabase.CursorFactory {

    /**
     *  Keeps the limits of the cursor window after it gets filled; while the cursor
     *  stays within those limits, onMove just returns true without asking the base class.
     */
    private static class FastSqliteCursor extends SQLiteCursor {

        /**
         * -1 marks the range as unknown, which makes the range check fail so the next move goes to
         * the base class.
         */
        private int currentWindowStart = -1;
        private int currentWindowEnd = -1;

        public FastSqliteCursor(SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(driver, editTable, query);
        }

        public FastSqliteCursor(SQLiteDatabase sqliteDatabase, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
            super(sqliteDatabase, driver, editTable, query);
        }

        @Override
        public void setWindow(CursorWindow window) {
            // A new window may cover different rows, so the cached range is dropped before the
            // base class installs the window.
            currentWindowStart = -1;
            currentWindowEnd = -1;
            super.setWindow(window);
        }

        @Override
        public boolean requery() {
            currentWindowStart = -1;
            currentWindowEnd = -1;
            return super.requery();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            // The range is half-open: for a window starting at row 100 with 50 rows, positions 100
            // to 149 return at once and position 150 falls through to the base class.
            final boolean stillInCurrentWindow = currentWindowStart >= 0 && newPosition >= currentWindowStart
                    && currentWindowEnd >= 0 && newPosition < currentWindowEnd;
            if (stillInCurrentWindow) {
                return true;
            } else {
                final boolean onMove = super.onMove(oldPosition, newPosition);
                // The range is read back after the base call because that call may have filled or
                // moved the window.
                if (mWindow != null) {
                    currentWindowStart = mWindow.getStartPosition();
                    currentWindowEnd = currentWindowStart + mWindow.getNumRows();
                }
                return onMove;
            }
        }
    }

    private static FastSqliteCursorFactory instance = new FastSqliteCursorFactory();
    public static FastSqliteCursorFactory getInstance() {
        return instance;
    }

    @Override
    public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable, SQLiteQuery query) {
        // The database argument is not passed on; the cursor is built from the driver, edit table
        // and query alone.
        return new FastSqliteCursor(masterQuery, editTable, query);
    }
}
