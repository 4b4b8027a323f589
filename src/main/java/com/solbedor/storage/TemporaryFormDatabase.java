/*
 * Persists temporary forms in a SQLite table, one row per form GUID holding the Gson JSON of the
 * TemporaryFormModel and, in the CONFIG column, the JSON of the configuration given when the form
 * was inserted. updateTemporaryForm replaces only the form JSON, so the stored configuration stays
 * as it was at insert time. Most methods close the database when they finish, and the shared
 * helper opens it again on the next getReadableDatabase or getWritableDatabase call. Version 2
 * adds the CONFIG column to files created before it existed.
 */
package com.solbedor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Scenes.home.tabitem.temporary.models.TemporaryFormModel;

import java.util.ArrayList;
import java.util.Date;

//SQLite database management
public class TemporaryFormDatabase extends SQLiteOpenHelper {

    // Nazov tabulky vratane nazvov stlpcov
    private static String CONFIGURATION_TABLE_NAME = "TemporaryForm";
    private static String ID_COLUMN = "ID";
    private static String GUID_COLUMN = "GUID";
    private static String JSON_COLUMN = "JSON";
    private static String FORM_CONFIG_COLUMN = "CONFIG";

    private static TemporaryFormDatabase instance;

    // Verzia databazy
    private static final int DATABASE_VERSION = 2;

    public static TemporaryFormDatabase getInstance(Context context) {
        if (instance == null) {
            // Built on the first call and reused afterwards, bound to the application context.
            instance = new TemporaryFormDatabase(context.getApplicationContext());
        }

        return instance;
    }

    private TemporaryFormDatabase(Context context) {
        // The database file is named after the table.
        super(context, CONFIGURATION_TABLE_NAME, null, DATABASE_VERSION);
    }

    // SQL vztah pre vytvorenie tabulky
    private static String createTableQuery() {
        // CONFIG is not null in a new file, but the column added by onUpgrade allows NULL, so rows
        // from an upgraded file may have no configuration.
        return String.format("create table %s (%s integer primary key autoincrement, %s text not null, %s text not null, %s text not null);",
                CONFIGURATION_TABLE_NAME, ID_COLUMN, GUID_COLUMN, JSON_COLUMN, FORM_CONFIG_COLUMN);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // The column check makes this a no-op on a file that already has CONFIG.
            if (!hasColumn(db, CONFIGURATION_TABLE_NAME, FORM_CONFIG_COLUMN)) {
                final String TEMP_FORM_ADD_CONFIG = "ALTER TABLE TemporaryForm ADD COLUMN CONFIG text;";
                db.beginTransaction();
                db.execSQL(TEMP_FORM_ADD_CONFIG);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    private boolean hasColumn(SQLiteDatabase db, String table_name, String column_name) {
        Cursor c = null;
        try {
            // SELECT * lists column names even with no rows; any failure is reported as a missing
            // column.
            c = db.rawQuery("SELECT * FROM " + table_name, null);
            int index = c.getColumnIndex(column_name);
            if (index == -1) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //getter of the form json
    public TemporaryFormModel getTemporaryForm(String id) {
        Gson gson = new Gson();
        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(CONFIGURATION_TABLE_NAME,
                new String[]{GUID_COLUMN, JSON_COLUMN}, GUID_COLUMN + " = ?", new String[]{id}, null, null, null);

        TemporaryFormModel result = null;
        // Null when no row has this GUID; with several rows, only the first one returned is
        // parsed.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = gson.fromJson(cursor.getString(1), TemporaryFormModel.class);
        }

        cursor.close();
        // Closing here means the next call on this helper opens the database again.
        db.close();

        return result;
    }

    //get the date the temporary form was created, or the current date if the form is unknown.
    public Date getCreatedDate(String formGuid) {
        TemporaryFormModel tmp = getTemporaryForm(formGuid);

        if (tmp != null) {
            return tmp.creationDateTime;
        } else {
            // For an unknown GUID the result is the time of this call, so it differs on every
            // call.
            return new Date();
        }
    }

    //gets the configuration of the given form.
    public ConfigurationModel getFormConfiguration(String formGuid) {
        Gson gson = new Gson();
        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(CONFIGURATION_TABLE_NAME,
                new String[]{FORM_CONFIG_COLUMN}, GUID_COLUMN + " = ?", new String[]{formGuid}, null, null, null);

        ConfigurationModel result = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            // A NULL CONFIG, possible in rows kept from before the upgrade, makes Gson return null
            // here as well.
            result = gson.fromJson(cursor.getString(0), ConfigurationModel.class);
        }

        cursor.close();
        db.close();

        return result;
    }

    //inserts a new temporary form with the given model and linked configuration
    public void insertTemporaryForm(TemporaryFormModel form, ConfigurationModel config) {
        Gson gson = new Gson();

        SQLiteDatabase db = this.getWritableDatabase();

        // Create object which has columns populated with required data
        ContentValues values = new ContentValues();
        // The form's temporaryId is the key that later reads, updates and deletes match on; it is
        // not checked for an existing row, so inserting the same form twice leaves two rows.
        values.put(GUID_COLUMN, form.temporaryId);
        values.put(JSON_COLUMN, gson.toJson(form));
        values.put(FORM_CONFIG_COLUMN, gson.toJson(config));

        // Insert object into the inner db representation
        db.insert(CONFIGURATION_TABLE_NAME, null, values);

        db.close();
    }

    //update form json.
    public void updateTemporaryForm(TemporaryFormModel form) {
        Gson gson = new Gson();

        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the update query */
        String[] whereArgs = {form.temporaryId};
        ContentValues cv = new ContentValues();
        cv.put(JSON_COLUMN, gson.toJson(form));
        // Only the form JSON changes, for every row with this GUID; CONFIG is left untouched.
        db.update(CONFIGURATION_TABLE_NAME, cv, GUID_COLUMN + " = ?", whereArgs);

        db.close();
    }

    //getter all forms.
    public ArrayList<TemporaryFormModel> getAllForms() {
        Gson gson = new Gson();
        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(CONFIGURATION_TABLE_NAME,
                new String[]{GUID_COLUMN, JSON_COLUMN}, null, null, null, null, null);

        ArrayList<TemporaryFormModel> list = new ArrayList<>();

        // An empty table returns an empty list after closing both cursor and database.
        if (cursor.isAfterLast()) {
            cursor.close();
            db.close();
            return list;
        }

        cursor.moveToNext();

        //iterates through all results
        while (!cursor.isAfterLast()) {
            // Position 1 is JSON in the projection; the GUID at position 0 is not read.
            list.add(gson.fromJson(cursor.getString(1), TemporaryFormModel.class));
            cursor.moveToNext();
        }

        cursor.close();
        db.close();

        return list;
    }

    //delete form from the database
    public void deleteForm(TemporaryFormModel form) {
        // Matches on the model's temporaryId, so a model whose id differs from the stored row
        // deletes nothing.
        deleteFormByGuid(form.temporaryId);
    }
    public void deleteFormByGuid(String guid) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the delete query */
        String[] whereArgs = {guid};
        // Unlike the other methods of this class, this one leaves the database open.
        db.delete(CONFIGURATION_TABLE_NAME, GUID_COLUMN + " = ?", whereArgs);
    }
}
