/*
 * Adds replication columns to an existing table. performMigration acts only when the table has no
 * uuid column. It adds uuid and generationUpdated, gives every existing row a random 16-byte uuid
 * and generation 0, and then indexes uuid. addGenerationUpdatedColumn separately adds and
 * zero-fills generationUpdated only when that column is missing.
 */
package com.solveren.android.common.replication;

import android.database.sqlite.SQLiteDatabase;

import com.solveren.android.common.sqlite.SQLiteUtils;

public class ReplicationTableMigrator {

    private final SQLiteDatabase db;
    private final String tableName;

    public ReplicationTableMigrator(SQLiteDatabase db, String tableName) {
        this.db = db;
        this.tableName = tableName;
    }

    public void performMigration()  {

        // The steps must run in this order: the columns must exist before rows can be filled.
        // Because only uuid is checked, a table that has uuid but no generationUpdated is left
        // unchanged here.
        if (!SQLiteUtils.columnExists(db, tableName, "uuid")) {
            addNewColumns();
            setUuidAndGenerationForEachRow();
            addIndexes();
        }
    }

    public void addIndexes() {
        db.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_uuid ON " + tableName +"(uuid);");
    }

    public void addGenerationUpdatedColumn() {
        if (!SQLiteUtils.columnExists(db, tableName, "generationUpdated")) {
            db.execSQL("ALTER TABLE " + tableName + " ADD generationUpdated INTEGER");
            // Existing rows would otherwise hold NULL in the new column, so they are set to
            // generation 0.
            db.execSQL("UPDATE " + tableName + " SET generationUpdated = 0");
        }
    }


    private void setUuidAndGenerationForEachRow() {
        db.execSQL("UPDATE " + tableName + " SET uuid = randomblob(16), generationUpdated = 0");
    }


    private void addNewColumns() {
        String[] statements = new String[] {
                "ALTER TABLE " + tableName + " ADD uuid BLOB",
                "ALTER TABLE " + tableName + " ADD generationUpdated INTEGER",
        };
        for (String st : statements) {
            db.execSQL(st);
        }
    }
}
