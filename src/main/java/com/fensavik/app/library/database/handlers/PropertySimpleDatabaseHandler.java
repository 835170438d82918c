/*
 * Stores pairs of property id and name in the "propertysimple" table of the shared "lusa" database
 * and returns one as a PropertySimple. addProperty appends a row on each call, resetTable empties
 * the table by dropping and recreating it, and getProperty reads one row back or returns null.
 * Every method opens and closes its own connection.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.PropertySimple;

public class PropertySimpleDatabaseHandler extends SQLiteOpenHelper {

    Context context;
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "propertysimple";
    private static final String KEY_ID = "id";
    private static final String KEY_PROPERTY_ID = "property_id";
    private static final String KEY_PROPERTY_NAME = "property_name";

    public PropertySimpleDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets this run from onOpen on every open without failing once the table
        // exists. The column order fixes the indexes read in getProperty.
        String CREATE_PROPERTY_INFO_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" +
                KEY_ID + " TEXT," +
                KEY_PROPERTY_ID + " TEXT," +
                KEY_PROPERTY_NAME + " TEXT)";

        db.execSQL(CREATE_PROPERTY_INFO_TABLE);
    }

    // Another handler may have created the shared database, so the table is made here if missing
    @Override
    public void onOpen(SQLiteDatabase db) {
        onCreate(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * Because the connection is closed here, the next method call reopens the database, which runs
     * onOpen and therefore onCreate again.
     */
    public void resetTable(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
        database.close();
    }

    /**
     * Nothing is cleared before the insert, so repeated calls pile up rows, duplicates included.
     * Call resetTable first to start from an empty table.
     */
    public void addProperty(PropertySimple property) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_ID, property.propertyId);
        values.put(KEY_PROPERTY_NAME, property.propertyName);


        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }



    /**
     * With several rows stored, the unordered SELECT decides which one is returned.
     */
    public PropertySimple getProperty() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        PropertySimple property = null;
        if(cursor.getCount() > 0) {
            // Index 0 is the id column, which addProperty never sets, so the property id and name
            // are read from indexes 1 and 2.
            property = new PropertySimple(cursor.getString(1), cursor.getString(2)
                    );
        }

        cursor.close();
        db.close();
        return property;
    }
}
