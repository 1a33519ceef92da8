package com.solveren.android.foodlogging.fooddatabase;

import com.solveren.common.utils.SqlDateUtils;

import java.util.Calendar;

public class SqliteAbstractionUtils {

    /**
     * Reads a "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" column as a Calendar. A NULL or empty value,
     * or text in neither form, gives null instead of failing the row.
     */
    public static Calendar safeGetDate(SqliteAbstraction.SearchCursor cursor, String columnName) {
        int columnIndex = cursor.getColumnIndex(columnName);
        if (cursor.isNull(columnIndex)) {
            return null;
        }
        return SqlDateUtils.getLocalDateFromString(cursor.getString(columnIndex));
    }
}
