package com.solveren.android.foodlogging.fooddatabase;

import android.database.Cursor;

import com.solveren.android.common.sqlite.SQLiteCursor;
import com.solveren.common.database.ISQLiteCursor;
import com.solveren.wlc.databases.SQLiteCancellationSignalWrapper;
import com.solveren.wlc.databases.SQLiteDatabaseFacade;

/**
 * Food database code reads the search database through SearchDatabase and SearchCursor; onAndroid
 * adapts the Android database facade to them, as ResourceAbstraction does for resources.
 */
public class SqliteAbstraction {

    public interface SearchDatabase {
        /**
         * selectionArgs may be null when the query binds no parameters.
         */
        SearchCursor query(String sql, String[] selectionArgs);

        void execSQL(String sql);
    }

    /**
     * The shared cursor abstraction, under the name the food database code uses.
     */
    public interface SearchCursor extends ISQLiteCursor {
    }

    public static SearchDatabase onAndroid(SQLiteDatabaseFacade database) {
        return new SearchDatabaseOnAndroid(database, null);
    }

    /**
     * Queries run through cancellationSignal, so they can be cancelled. A null signal gives plain
     * queries, as onAndroid does.
     */
    public static SearchDatabase onAndroidWithCancellationSignal(SQLiteDatabaseFacade database,
                                                                 SQLiteCancellationSignalWrapper cancellationSignal) {
        return new SearchDatabaseOnAndroid(database, cancellationSignal);
    }

    private static class SearchDatabaseOnAndroid implements SearchDatabase {
        private final SQLiteDatabaseFacade delegate;
        private final SQLiteCancellationSignalWrapper cancellationSignal;

        public SearchDatabaseOnAndroid(SQLiteDatabaseFacade delegate, SQLiteCancellationSignalWrapper cancellationSignal) {
            this.delegate = delegate;
            this.cancellationSignal = cancellationSignal;
        }

        @Override
        public SearchCursor query(String sql, String[] selectionArgs) {
            Cursor cursor;
            if (cancellationSignal == null) {
                cursor = delegate.rawQuery(sql, selectionArgs);
            } else {
                cursor = delegate.rawQuery(sql, selectionArgs, cancellationSignal);
            }
            return new SearchCursorOnAndroid(cursor);
        }

        @Override
        public void execSQL(String sql) {
            delegate.execSQL(sql);
        }
    }

    private static class SearchCursorOnAndroid extends SQLiteCursor implements SearchCursor {
        public SearchCursorOnAndroid(Cursor delegate) {
            super(delegate);
        }
    }
}
