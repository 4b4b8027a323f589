/*
 * Caches server configurations in a local SQLite table, one row per configuration, holding its
 * GUID, hash, the full Gson JSON of the model and a separately stored thumbnail. Callers share one
 * helper from getInstance. Writes match rows by GUID through the insert, update and delete
 * methods. Reads parse the JSON back into ConfigurationModel and then set the thumbnail from its
 * own column, so that column, not the JSON, decides the thumbnail callers see. getFormIcon and
 * getFormModules load every configuration through getConfigurations and search the parsed forms in
 * memory.
 */
package com.solbedor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.solbedor.Network.Model.ConfigurationModel;
import com.solbedor.Network.Model.ModuleModel;

import java.util.ArrayList;

//Used to cache Configuration data
public class ConfigurationDatabase extends SQLiteOpenHelper {

    // Nazov tabulky vratane nazvov stlpcov
    private static String CONFIGURATION_TABLE_NAME = "Configuration";
    private static String ID_COLUMN = "ID";
    private static String GUID_COLUMN = "GUID";
    private static String HASH_COLUMN = "HASH";
    private static String JSON_COLUMN = "JSON";
    private static String THUMBNAIL_COLUMN = "THUMBNAIL";

    // Instancia singleton objektu
    private static ConfigurationDatabase instance;

    // Verzia databazy
    private static final int DATABASE_VERSION = 1;

    /**
     * Creates the helper on the first call and returns that same instance afterwards; only the
     * application context is kept, so the helper does not hold on to whichever screen asked first.
     */
    public static ConfigurationDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigurationDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private ConfigurationDatabase(Context context) {
        // The database file takes the table name, so this cache lives in its own file apart from
        // the other helpers in this package; with version 1 and an empty onUpgrade,
        // createTableQuery defines the only schema.
        super(context, CONFIGURATION_TABLE_NAME, null, DATABASE_VERSION);
    }

    // SQL vztah pre vytvorenie tabulky
    private static String createTableQuery() {
        // GUID, HASH and JSON are not null, so a configuration with a null id or hash is not
        // stored; THUMBNAIL may be null because insertConfiguration never writes it.
        return String.format("create table %s (%s integer primary key autoincrement, %s text not null, %s text not null, %s text not null, %s text);",
                CONFIGURATION_TABLE_NAME, ID_COLUMN, GUID_COLUMN, HASH_COLUMN, JSON_COLUMN, THUMBNAIL_COLUMN);
    }

    //Gets a list of all currently cached configurations
    public ArrayList<ConfigurationModel> getConfigurations() {
        Gson gson = new Gson();
        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(CONFIGURATION_TABLE_NAME,
                new String[]{GUID_COLUMN, HASH_COLUMN, JSON_COLUMN, THUMBNAIL_COLUMN}, null, null, null, null, null);

        ArrayList<ConfigurationModel> list = new ArrayList<>();

        // A fresh cursor sits before the first row, so isAfterLast is true here only when the
        // query returned no rows.
        if (cursor.isAfterLast()) {
            cursor.close();
            return list;
        }

        // Steps onto the first row so the loop below can read it.
        cursor.moveToNext();

        //iterates table and adds each entry into a list.
        while (!cursor.isAfterLast()) {
            // Positions follow the projection above: 2 is JSON and 3 is THUMBNAIL. The column
            // value replaces any thumbnail inside the JSON, so a row that updateThumbnail has not
            // yet touched reads back with a null thumbnail.
            ConfigurationModel configurationModel = gson.fromJson(cursor.getString(2), ConfigurationModel.class);
            configurationModel.setThumbnail(cursor.getString(3));
            list.add(configurationModel);
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    public String getFormIcon(String formId) {

        // Each call rereads and reparses the whole table; the first form whose id matches wins,
        // taken in row order and then form order.
        for (ConfigurationModel confModel: getConfigurations()) {
            for (int i = 0; i < confModel.formModels.size(); i++) {
                if (confModel.formModels.get(i).id.equals(formId)) {
                    return confModel.formModels.get(i).icon;
                }
            }
        }
        // An empty string, not null, means no cached form has this id.
        return "";
    }

    public  ArrayList<ModuleModel> getFormModules(String formId) {

        for (ConfigurationModel confModel: getConfigurations()) {
            for (int i = 0; i < confModel.formModels.size(); i++) {
                // Same search as getFormIcon; the returned list belongs to a freshly parsed model,
                // so editing it does not change the stored JSON.
                if (confModel.formModels.get(i).id.equals(formId)) {
                    return confModel.formModels.get(i).modules;
                }
            }
        }
        // No match gives a new empty list rather than null.
        return new ArrayList<>();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableQuery() );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //returns configuration from the database with the given ID
    public ConfigurationModel getConfigurationByGuid(String id)
    {
        Gson gson = new Gson();
        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(CONFIGURATION_TABLE_NAME,
                new String[]{GUID_COLUMN, HASH_COLUMN, JSON_COLUMN, THUMBNAIL_COLUMN},
                String.format("%s = ?", GUID_COLUMN), new String[]{id}, null, null, null);

        // Stays null when no row has this GUID; if several rows share it, only the first row the
        // query returns is parsed.
        ConfigurationModel result = null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            result = gson.fromJson(cursor.getString(2), ConfigurationModel.class);
            result.setThumbnail(cursor.getString(3));
        }

        cursor.close();

        return result;
    }

    //Inserts a new configuration into the database
    public void insertConfiguration(ConfigurationModel configuration) {
        Gson gson = new Gson();

        // The GUID is not checked for an existing row, so inserting the same id twice leaves two
        // rows; hasConfiguration reports whether one already exists.
        SQLiteDatabase db = this.getWritableDatabase();

        // Create object which has columns populated with required data
        ContentValues values = new ContentValues();
        values.put(GUID_COLUMN, configuration.id);
        values.put(HASH_COLUMN, configuration.hash);
        // The whole model is serialized, but the THUMBNAIL column stays empty until
        // updateThumbnail or updateConfiguration fills it.
        values.put(JSON_COLUMN, gson.toJson(configuration));

        // Insert object into the inner db representation
        db.insert(CONFIGURATION_TABLE_NAME, null, values);
    }

    //Purges ALL ENTRIES from the configuration database.
    public void clearConfigurations() {
        SQLiteDatabase db = this.getWritableDatabase();

        // A null where clause matches every row; the table itself is kept.
        db.delete(CONFIGURATION_TABLE_NAME, null, null);

    }

    //Sets the thumbnail for a certain configuration.
    public void updateThumbnail (String id, String thumbnail) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the update query */
        String[] whereArgs = {id};
        ContentValues cv = new ContentValues();
        cv.put(THUMBNAIL_COLUMN, thumbnail);
        // Changes every row with this GUID; an unknown GUID updates nothing and raises no error.
        db.update(CONFIGURATION_TABLE_NAME, cv, GUID_COLUMN + " = ?", whereArgs);

    }

    //Removes a configuration from the database.
    public void deleteConfiguration(String id)
    {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the delete query */
        String[] whereArgs = {id};
        db.delete(CONFIGURATION_TABLE_NAME, GUID_COLUMN + " = ?", whereArgs);

    }

    //UPDATE configuration JSON and extract separate columns
    public void updateConfiguration(ConfigurationModel parsedResponse) {
        Gson gson = new Gson();

        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the update query */
        String[] whereArgs = {parsedResponse.id};
        ContentValues cv = new ContentValues();
        cv.put(HASH_COLUMN, parsedResponse.hash);
        cv.put(JSON_COLUMN, gson.toJson(parsedResponse));
        // The model's thumbnail is written as well, so passing a model whose thumbnail is null
        // clears the stored one.
        cv.put(THUMBNAIL_COLUMN, parsedResponse.thumbnail);
        db.update(CONFIGURATION_TABLE_NAME, cv, GUID_COLUMN + " = ?", whereArgs);

    }

    //Checks if a Configuration with a certain ID exists.
    public boolean hasConfiguration(String guid) {
        SQLiteDatabase db = this.getReadableDatabase();

        // query
        Cursor cursor = db.query(CONFIGURATION_TABLE_NAME,
                new String[]{GUID_COLUMN},
                String.format("%s = ?", GUID_COLUMN), new String[]{guid}, null, null, null);

        int count = cursor.getCount();
        cursor.close();

        // True when at least one row carries this GUID; duplicates still give true.
        return !(count == 0);
    }
}
