/*
 * Stores string values under string keys in one SQLite table, and the only key used here is
 * USER_ID. getUserId and setUserId sit on three private helpers that read, delete and insert rows
 * by key. A write removes every row with the key before inserting the new one, so while setUserId
 * is the only writer a key has at most one row.
 */
package com.solbedor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//Key-value storage
public class MappedValuesDatabase extends SQLiteOpenHelper {


    private static String VALUE_TABLE_NAME = "MappedValues";
    private static String ID_COLUMN = "ID";
    private static String KEY_COLUMN = "KEY";
    private static String VALUE_COLUMN = "VALUE";

    private static MappedValuesDatabase instance;

    // Verzia databazy
    private static final int DATABASE_VERSION = 1;

    public static MappedValuesDatabase getInstance(Context context) {
        if (instance == null) {
            // Built on the first call and reused afterwards, bound to the application context.
            instance = new MappedValuesDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private MappedValuesDatabase(Context context) {
        super(context, VALUE_TABLE_NAME, null, DATABASE_VERSION);
    }

    // SQL vztah pre vytvorenie tabulky
    private static String createTableQuery() {
        // KEY must not be null but VALUE may be, so setUserId(null) stores a row whose value reads
        // back as null, the same result as having no row.
        return String.format("create table %s (%s integer primary key autoincrement, %s text not null, %s text);",
                VALUE_TABLE_NAME, ID_COLUMN, KEY_COLUMN, VALUE_COLUMN);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private String getValueByKey(String key) {

        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(VALUE_TABLE_NAME,
                new String[]{VALUE_COLUMN},
                KEY_COLUMN + " = ?", new String[]{key}, null, null, null);

        // No row for the key returns null without reading.
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }

        cursor.moveToNext();

        //returns the first matching value
        while (!cursor.isAfterLast()) {
            String value = cursor.getString(0);
            cursor.close();
            return  value;
        }

        cursor.close();

        return null;
    }

    private void deleteByKey(String key) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the delete query */
        String[] whereArgs = {key};
        db.delete(VALUE_TABLE_NAME, KEY_COLUMN + " = ?", whereArgs);

    }

    private void insertValue(String key, String value) {

        SQLiteDatabase db = this.getWritableDatabase();

        // Create object which has columns populated with required data
        ContentValues values = new ContentValues();
        values.put(KEY_COLUMN, key);
        values.put(VALUE_COLUMN, value);

        // Insert object into the inner db representation
        db.insert(VALUE_TABLE_NAME, null, values);

    }

    //Getter and setter for the current user ID
    public String getUserId() {
        return getValueByKey("USER_ID");
    }

    public void setUserId(String value) {
        // Deleting first keeps one row per key; without it each call would add another row and
        // getValueByKey would keep returning whichever row the query yields first, not necessarily
        // the newest.
        deleteByKey("USER_ID");
        insertValue("USER_ID", value);
    }
}
