/*
 * Keeps one SQLite row of metadata per saved image, matched by its file path: pixel size, EXIF
 * rotation, the form control it belongs to, the temporary form id current when it was saved, and a
 * properties map stored as JSON. insertImage tags each row with the temporary id from
 * TemporaryFormStorage, and getImagesByControlId filters on that same id so only the current
 * form's images come back. All reads go through readImages, which depends on the column order of
 * each query's projection. onUpgrade brings older files to version 5 by adding whichever of
 * CONTROL_ID, PROPERTIES and TEMPORARY_ID are missing, filling CONTROL_ID for existing rows from
 * the cached configurations.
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
import com.solbedor.Utils.StoredImageModel;
import com.solbedor.Utils.TemporaryFormStorage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/* Local database that stores metadata about every saved image. */
public class SavedImagesDatabase extends SQLiteOpenHelper {

    // Nazov tabulky vratane nazvov stlpcov
    private static String IMAGES_TABLE_NAME = "SavedImages";
    private static String ID_COLUMN = "ID";
    private static String FILENAME_COLUMN = "FILENAME";
    private static String WIDTH_PX_COLUMN = "WIDTH_PX";
    private static String HEIGHT_PX_COLUMN = "HEIGHT_PX";
    private static String EXIF_ROT_COLUMN = "EXIF_ROT";
    private static String CONTROL_ID_COLUMN = "CONTROL_ID";
    private static String TEMPORARY_ID_COLUMN = "TEMPORARY_ID";
    private static String PROPERTIES_COLUMN = "PROPERTIES";

    // Instancia singleton objektu
    private static SavedImagesDatabase instance;

    //Context
    private final Context context;

    // Verzia databazy
    private static final int DATABASE_VERSION = 5;

    /**
     * Built on the first call and reused afterwards; the application context passed to the
     * constructor is the one kept in the context field.
     */
    public static SavedImagesDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SavedImagesDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private SavedImagesDatabase(Context context) {
        // The file name is written out here rather than taken from IMAGES_TABLE_NAME, though both
        // hold the same text.
        super(context, "SavedImages", null, DATABASE_VERSION);
        // Needed later by insertImage and getImagesByControlId for TemporaryFormStorage, and by
        // the upgrade path for ConfigurationDatabase.
        this.context = context;
    }

    // SQL vztah pre vytvorenie tabulky
    private static String createTableQuery() {
        // The table lists PROPERTIES before TEMPORARY_ID, but every query names its columns, so
        // this order does not affect reads.
        return String.format("create table %s (%s integer primary key autoincrement, %s text not null, %s integer, %s integer, %s integer, %s text, %s text, %s text);",
                IMAGES_TABLE_NAME, ID_COLUMN, FILENAME_COLUMN, WIDTH_PX_COLUMN, HEIGHT_PX_COLUMN, EXIF_ROT_COLUMN, CONTROL_ID_COLUMN, PROPERTIES_COLUMN, TEMPORARY_ID_COLUMN);
    }

    //used for database upgrade if a new column is added
    private String findDefaultControlId() {
        // ConfigurationDatabase uses a separate database file, so it can be read while this
        // database is in the middle of its own upgrade.
        ConfigurationDatabase confDb = ConfigurationDatabase.getInstance(context);
        ArrayList<ConfigurationModel> confList = confDb.getConfigurations();
        for (ConfigurationModel conf: confList) {
            //take the first configuration with a numeric id not above zero
            try {
                int intId = Integer.parseInt(conf.id);
                // For example "0" or "-3" passes, "5" does not, and "abc" throws and is skipped.
                // Only the first form of the first passing configuration is searched, so if it has
                // no Photo module the result is an empty string even when later configurations
                // would match.
                if (intId < 100 && intId <= 0) {
                    return findPhotoModuleId(conf.formModels.get(0).modules);
                }
            } catch (NumberFormatException e) {
                //non-numeric id, skip it
            }
        }
        //no matching configuration found, return empty string
        return "";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableQuery());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each missing column is checked and added on its own, so a file from any older version
        // ends up with all three, whichever it already had.
        if (oldVersion < newVersion) {
            if (!hasColumn(db, IMAGES_TABLE_NAME, CONTROL_ID_COLUMN)) {
                // Computed before the transaction opens; every existing row then receives this one
                // control id, or an empty string when no configuration qualifies.
                String defaultId = findDefaultControlId();
                final String ADD_CONTROL_ID = "ALTER TABLE SavedImages ADD COLUMN CONTROL_ID text;";
                final String UPDATE_CONTROL_ID = "UPDATE SavedImages SET CONTROL_ID=?;";
                db.beginTransaction();
                db.execSQL(ADD_CONTROL_ID);
                // The array binds defaultId to the single placeholder; with no where clause, all
                // existing rows are set.
                db.execSQL(UPDATE_CONTROL_ID, new Object[]{defaultId});
                // Marking success before endTransaction is what commits; without it endTransaction
                // would roll back the ALTER and the UPDATE.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (!hasColumn(db, IMAGES_TABLE_NAME, PROPERTIES_COLUMN)) {
                final String ADD_PROPERTIES = "ALTER TABLE SavedImages ADD COLUMN PROPERTIES text;";
                db.beginTransaction();
                db.execSQL(ADD_PROPERTIES);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
            if (!hasColumn(db, IMAGES_TABLE_NAME, TEMPORARY_ID_COLUMN)) {
                final String ADD_TEMPORARY_ID = "ALTER TABLE SavedImages ADD COLUMN TEMPORARY_ID text;";
                db.beginTransaction();
                db.execSQL(ADD_TEMPORARY_ID);
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
    }

    private boolean hasColumn(SQLiteDatabase db, String table_name, String column_name) {
        Cursor c = null;
        try {
            // SELECT * reports the table's column names even when it has no rows, so
            // getColumnIndex gives -1 only when the column is absent.
            c = db.rawQuery( "SELECT * FROM " + table_name,null);
            int index = c.getColumnIndex(column_name);
            if(index == -1) {
                return false;
            }
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            // A failed query is treated as a missing column, so onUpgrade would then try to add
            // it.
            return false;
        }
        finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private String findPhotoModuleId(ArrayList<ModuleModel> modules) {
        String result = "";
        for (ModuleModel module:  modules) {
            // The comparison is exact and case-sensitive; the first module typed "Photo" wins,
            // otherwise the empty result is returned.
            if (module.type.equals("Photo")) {
                return module.id;
            }
        }
        return result;
    }

    //Deletes row in database with same path to path of image.
    private void deleteByPath(String path) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with exactly this path string; no match deletes nothing.
        db.delete(IMAGES_TABLE_NAME, FILENAME_COLUMN + " = ?", new String[]{path});
    }

    //Saves image info into the database, takes in All properties of the image
    public void insertImage(StoredImageModel image) {

        SQLiteDatabase db = this.getWritableDatabase();
        Gson gson = new Gson();

        // Create object which has columns populated with data
        ContentValues values = new ContentValues();
        // The path is the key that getImage, deleteImage and the update methods match on later, so
        // the same string must be used there.
        values.put(FILENAME_COLUMN, image.getPath());
        values.put(WIDTH_PX_COLUMN, image.getWidth());
        values.put(HEIGHT_PX_COLUMN, image.getHeight());
        values.put(EXIF_ROT_COLUMN, image.getExifRotation());
        // Properties and control id are only put when present, so missing ones stay NULL in the
        // row.
        if (image.getProperties() != null) {
            values.put(PROPERTIES_COLUMN, gson.toJson(image.getProperties()));
        }
        String controlId = image.getControlId();
        if (controlId != null) {
            values.put(CONTROL_ID_COLUMN, controlId);
        }
        // Tags the row with the temporary form current at insert time; getImagesByControlId
        // filters on this tag.
        String temporaryId = TemporaryFormStorage.loadCurrentTempId(context);
        if (temporaryId != null) {
            values.put(TEMPORARY_ID_COLUMN, temporaryId);
        }

        // Insert object into the inner db representation
        if (db.isOpen()) {
            try {
                db.insert(IMAGES_TABLE_NAME, null, values);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    //Deletes image from database
    public void deleteImage(StoredImageModel image) {
        deleteByPath(image.getPath());
    }

    //Gets image by its path
    public StoredImageModel getImage(String path /* full path to file*/) {
        SQLiteDatabase db = this.getReadableDatabase();

        // readImages reads by position, so this projection must keep filename, width, height,
        // rotation, control id and properties in this order; TEMPORARY_ID is not read back.
        String[] columns = {
                FILENAME_COLUMN, WIDTH_PX_COLUMN, HEIGHT_PX_COLUMN, EXIF_ROT_COLUMN, CONTROL_ID_COLUMN, PROPERTIES_COLUMN
        };

        String selection = FILENAME_COLUMN +   "= ?";
        String[] selectionArgs = new String[] { path };
        ArrayList<StoredImageModel> list = new ArrayList<>();

        /* query */
        try {
            Cursor cursor = db.query(IMAGES_TABLE_NAME, columns, selection, selectionArgs, null, null, null);

            list = readImages(cursor);

            cursor.close();
        } catch (IllegalStateException e) {}

        // Null covers both no row for this path and a failed query, which leaves the empty list;
        // with several rows for one path the first one read is returned.
        return list.size() > 0 ? list.get(0) : null;
    }

    public ArrayList<StoredImageModel> getAllImages() {
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {
                FILENAME_COLUMN, WIDTH_PX_COLUMN, HEIGHT_PX_COLUMN, EXIF_ROT_COLUMN, CONTROL_ID_COLUMN, PROPERTIES_COLUMN
        };

        /* query */
        try {
            Cursor cursor = db.query(IMAGES_TABLE_NAME, columns, null, null, null, null, null);
            ArrayList<StoredImageModel> list = readImages(cursor);
            cursor.close();
            return list;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // Reached only after an IllegalStateException, so a failed query looks the same to callers
        // as an empty table.
        return new ArrayList<>();
    }

    public ArrayList<StoredImageModel> getImagesByControlId(String ctrlId) {

        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {
            FILENAME_COLUMN, WIDTH_PX_COLUMN, HEIGHT_PX_COLUMN, EXIF_ROT_COLUMN, CONTROL_ID_COLUMN, PROPERTIES_COLUMN
        };

        String selection;
        String[] selectionArgs;

        String temporaryId = TemporaryFormStorage.loadCurrentTempId(context);
        // When a temporary form is current, rows must match both ids, e.g. ctrlId "c1" with temp
        // id "t9" returns only rows holding c1 and t9. Rows saved with a NULL temporary id never
        // equal a bound value in SQL, so they are left out here.
        if (temporaryId != null) {
            //Filter photos according the current form
            selection = CONTROL_ID_COLUMN + "= ? AND " + TEMPORARY_ID_COLUMN + "= ?";
            selectionArgs = new String[] {ctrlId, temporaryId};
        } else {
            selection = CONTROL_ID_COLUMN + "= ?";
            selectionArgs = new String[] {ctrlId};
        }

        ArrayList<StoredImageModel> list = new ArrayList<>();

        /* query */
        try {
            Cursor cursor = db.query(IMAGES_TABLE_NAME, columns, selection, selectionArgs, null, null, null);

            list = readImages(cursor);
            cursor.close();
        } catch (IllegalStateException e) {}
        return list;
    }

    private ArrayList<StoredImageModel> readImages(Cursor cursor) {
        ArrayList<StoredImageModel> list = new ArrayList<>();
        try {
            // A fresh cursor is after the last row only when the result is empty.
            if (cursor.isAfterLast()) {
                return list;
            }

            cursor.moveToNext();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return list;
        }

        //iterates through cursor
        while (!cursor.isAfterLast()) {
            // Positions 0 to 5 follow the projection order used by getImage, getAllImages and
            // getImagesByControlId.
            String filemane = cursor.getString(0);
            int width = cursor.getInt(1);
            int height = cursor.getInt(2);
            int exifRotation = cursor.getInt(3);
            String controlId = cursor.getString(4);
            String properties = cursor.getString(5);

            StoredImageModel image = new StoredImageModel(filemane, width, height, exifRotation, controlId);
            if (properties != null) {
                // Gson fills an untyped map, so nested objects come back as maps and numbers as
                // Double; a stored 3 reads back as 3.0.
                image.setProperties(new Gson().fromJson(properties, LinkedHashMap.class));
            }

            list.add(image);
            cursor.moveToNext();
        }
        return  list;
    }

    public void updateExifRotation(StoredImageModel image) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the update query */
        String[] whereArgs = { image.getPath() };
        ContentValues cv = new ContentValues();
        cv.put(EXIF_ROT_COLUMN, image.getExifRotation());
        // Matched on the path, so the model must carry the path it was inserted with; only the
        // rotation column changes.
        db.update(IMAGES_TABLE_NAME, cv, FILENAME_COLUMN + " = ?", whereArgs);
    }

    public void updateDimensions(StoredImageModel image) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the update query */
        String[] whereArgs = { image.getPath() };
        ContentValues cv = new ContentValues();
        cv.put(WIDTH_PX_COLUMN, image.getWidth());
        cv.put(HEIGHT_PX_COLUMN, image.getHeight());
        // Only width and height are rewritten, for every row holding this path.
        db.update(IMAGES_TABLE_NAME, cv, FILENAME_COLUMN + " = ?", whereArgs);
    }

    //updates the stored properties of an image
    public void updateProperties(StoredImageModel image) {
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the update query */
        String[] whereArgs = { image.getPath() };
        ContentValues cv = new ContentValues();
        Map<String, Object> map = image.getProperties();
        // A null map writes SQL NULL and clears the stored properties, whereas insertImage leaves
        // the column unset in that case.
        cv.put(PROPERTIES_COLUMN, map != null ? new Gson().toJson(map) : null);
        db.update(IMAGES_TABLE_NAME, cv, FILENAME_COLUMN + " = ?", whereArgs);
    }

    //removes all entries from database.
    public void clearImages() {
        // Deletes every metadata row; this class performs no operations on the image files
        // themselves.
        SQLiteDatabase db = this.getWritableDatabase();

        /* Do the delete query */
        db.delete(IMAGES_TABLE_NAME, null, null);
    }
}
