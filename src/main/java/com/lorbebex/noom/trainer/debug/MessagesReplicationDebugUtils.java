package com.lorbebex.noom.trainer.debug;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.solveren.common.utils.SqlDateUtils;
import com.solveren.common.utils.StringUtils;
import com.solveren.common.utils.UuidUtils;
import com.lorbebex.CardioTrainer.LocalConfigurationFlags;
import com.lorbebex.common.android.utils.DebugUtils;
import com.lorbebex.noom.trainer.database.NoomDatabase;
import com.lorbebex.noom.trainer.database.TasksTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MessagesReplicationDebugUtils {

    // --=[ Debug Code ]=--

    /**
     * return @null if DEBUG is false
     */

    public static List<String> debugLogAllItemRows(boolean outPutConsole, SQLiteDatabase readableDatabase) {
        // The flag is checked before any database access, so with it off nothing is read and
        // callers must handle a null list.
        if (!LocalConfigurationFlags.DEBUG_USER)
            return null;

        List<String> strings = new ArrayList<String>();

        strings.add("=============================[ ItemUploadStatusTable ]===============================");
        String columns = "| addedId |   uuid   | gener. | objectType |";
        strings.add(columns);

        Cursor cursor = null;
        try {
            // Loop over all the rows in the table and log them.
            String SQL_SELECT = "SELECT * FROM ItemUploadStatus ";
            // the string array in second parameter is strings to fill in the ? place holders
            cursor = readableDatabase.rawQuery(SQL_SELECT, null);

            // Columns are read by index from SELECT *, so this depends on the table's column
            // order: id, UUID blob, generation, object type.
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(0);
                byte[] uuidbytes = cursor.getBlob(1);
                // Only the first 8 characters of the UUID string are kept, which is its first
                // group before the dash, to fit the 8-wide column.
                String uuid = UuidUtils.uuidFromBytes(uuidbytes).toString().substring(0, 8);

                final int generation = cursor.getInt(2);
                final int objectType = cursor.getInt(3);

                // Each %Ns right-aligns its value to the header widths; a longer value widens its
                // cell instead of being cut.
                String row = "| %7s | %8s | %6s | %10s |";
                String vals = String.format(StringUtils.SERVER_LOCALE, row, id, uuid, generation, objectType);
                strings.add(vals);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The blank separator line is part of the returned list as well as of the console output.
        strings.add("\n");
        // outPutConsole only controls logging; the list is returned either way.
        if (outPutConsole) {
            for (String out : strings) {
                DebugUtils.debugVLog(Log.DEBUG, "ItemUploadStatusTable", out);
            }
        }
        return strings;
    }

    /**
     * return @null if DEBUG is false
     */

    public static List<String> debugLogAllTaskRows(Context applicationContext, boolean outPutConsole) {
        if (!LocalConfigurationFlags.DEBUG_USER)
            return null;

        List<String> strings = new ArrayList<String>();

        strings.add("========================[ Tasks ]==========================");
        NoomDatabase noomDatabase = NoomDatabase.getInstance(applicationContext);
        SQLiteDatabase logDb = noomDatabase.getReadableDatabase();
        // One format string builds both the header and each row, so the columns line up; the JSON
        // column comes last and is unpadded.
        String row = "%3s | %8s | %16s | %20s |  %6s | %6s  | %s ";
        String columns = String.format(StringUtils.SERVER_LOCALE, row, "id", "uuid", "type", "time", "score",
                "gener", "JSON");
        strings.add(columns);

        Cursor cursor = null;
        try {
            // Loop over all the tasks in the database and log them.
            final TasksTable tasksTable = TasksTable.getInstance(applicationContext);

            // Select order differs from print order: JSON is read at index 3 but placed last in
            // the row format.
            String SQL_SELECT = "SELECT id, uuid, type, goalJsonString, time, score, generationUpdated FROM "
                    + tasksTable.getTableName() + " ";
            // the string array in second parameter is strings to fill in the ? place holders
            cursor = logDb.rawQuery(SQL_SELECT, null);

            // EEE prints a short day name, and three y letters print the full year.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE yyy/MM/dd HH:mm", StringUtils.SERVER_LOCALE);
            while (cursor.moveToNext()) {
                final int id = cursor.getInt(0);
                byte[] uuidbytes = cursor.getBlob(1);
                String uuid = UuidUtils.uuidFromBytes(uuidbytes).toString();
                uuid = uuid.substring(0, 8);


                final String type = cursor.getString(2);
                String JSON = cursor.getString(3);

                final String dateSqlString = cursor.getString(4);
                Calendar cal = SqlDateUtils.getCalendarFromLocalDateTimeString(dateSqlString);
                final String time = simpleDateFormat.format(cal.getTime());
                // Rounds to two decimals, e.g. a score of 7.456 is shown as 7.46.
                final String score = String.format(StringUtils.SERVER_LOCALE, "%3.2f", cursor.getFloat(5));

                // Turned into a string so that %6s right-aligns it like the other fields.
                final String generation = "" + cursor.getInt(6);

                // id, uuid, type, goalJsonString, time, score, generationUpdated
                String vals = String.format(StringUtils.SERVER_LOCALE, row, id, uuid, type, time, score, generation, JSON);
                strings.add(vals);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        strings.add("\n");

        if (outPutConsole) {
            for (String out : strings) {
                DebugUtils.debugVLog(Log.DEBUG, "Tasks", out);
            }
        }

        return strings;
    }

    /**
     * Returns the contents of {@code tableName} as HTML table rows.
     * return null if DEBUG is false
     */

    public static List<String> debugTableView(SQLiteOpenHelper databaseDefinition, String tableName) {
        if (!LocalConfigurationFlags.DEBUG_USER)
            return null;

        List<String> results = new ArrayList<String>();

        results.add("==========[ " + tableName + " ]=============");

        SQLiteDatabase db = null;
        db = databaseDefinition.getReadableDatabase();

        String[] colDataTypes;
        String[] colNames;
        int colCount;
        int i;
        Cursor cursor = null;
        // Get column data types
        try {
            String tableSQLCommand = "SELECT sql FROM sqlite_master WHERE type='table' AND name = '" + tableName + "'";
            tableSQLCommand = "pragma table_info(" + tableName + ")";

            cursor = db.rawQuery(tableSQLCommand, null);
            colCount = cursor.getCount();
            colDataTypes = new String[colCount];

            i = 0;
            while (cursor.moveToNext()) {
                colDataTypes[i++] = cursor.getString(2);
            }

        } catch (Exception e) {
            // If the types cannot be read, only the title line is returned, with no HTML table.
            return results;
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }

        // Get the contents of the table.
        try {
            // The table name is concatenated into the SQL text because identifiers cannot be bound
            // as ? parameters.
            cursor = db.rawQuery("SELECT * FROM " + tableName, null);
            colCount = cursor.getColumnCount();
            colNames = new String[colCount];
            // Each list entry is one fragment of markup, so joining the entries in order forms the
            // table: opening tag, header row, then data cells.
            results.add("<table border=\"1\">");

            results.add("<tr>");
            for (int col1 = 0; col1 < colCount; col1++) {
                colNames[col1] = cursor.getColumnName(col1);
                results.add("<th>" + colNames[col1] + "</th>");
            }
            results.add("</tr>");


            // Each cell is read according to the declared type at the same index, which relies on
            // SELECT * and table_info listing columns in the same order.
            while (cursor.moveToNext()) {
                results.add("<tr>");
                for (i = 0; i < colCount; i++) {
                    String cell = "<td>";

                    // NULL is checked first, so an empty value prints null whatever the column
                    // type.
                    if (cursor.isNull(i)) {
                        cell += "null";
                    } else if (colDataTypes[i].equals("BLOB")) {
                        // BLOB is JSON if the column name says so, otherwise a UUID.
                        if (cursor.getColumnName(i).toLowerCase().contains("json")) {
                            cell += cursor.getString(i);
                        } else {
                            byte[] bytes = cursor.getBlob(i);
                            cell += UuidUtils.uuidFromBytes(bytes);
                        }
                    } else if (colDataTypes[i].equals("INTEGER")) {
                        cell += cursor.getInt(i);
                    } else if (colDataTypes[i].equals("TEXT")) {
                        cell += cursor.getString(i);
                    } else if (colDataTypes[i].equals("REAL")) {
                        cell += cursor.getFloat(i);
                    } else if (colDataTypes[i].equals("STRING")) {
                        cell += cursor.getString(i);
                    } else if (colDataTypes[i].equals("DATETIME")) {
                        cell += cursor.getString(i);
                    } else if (colDataTypes[i].equals("TIMESTAMP")) {
                        cell += cursor.getString(i);
                    } else if (colDataTypes[i].startsWith("VARCHAR")) {
                        cell += cursor.getString(i);
                    } else
                        cell += "no data";

                    results.add(cell + "</td>");
                }
            }
            results.add("</table>");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return results;
    }
}
