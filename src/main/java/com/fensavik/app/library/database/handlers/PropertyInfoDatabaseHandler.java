/*
 * Keeps a single route property record in the "propertyinfo" table of the shared "lusa" SQLite
 * database. addProperty drops and recreates the table before each insert, so the table never holds
 * more than one row. getProperty reads that row back, or returns null when the table is empty.
 * Each public method opens its own connection and closes it before returning, so no connection is
 * kept between calls.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.PropertyInRoute;

public class PropertyInfoDatabaseHandler extends SQLiteOpenHelper {

    Context context;
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "propertyinfo";
    private static final String KEY_ID = "propertyId";
    private static final String KEY_PROPERTY_NAME = "propertyName";
    private static final String KEY_SERVICE_ID = "serviceId";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_ROUTE_ID = "routeId";
    private static final String KEY_DAY = "day";
    private static final String KEY_BUDGETHRS = "budgetHrs";
    private static final String KEY_ADDRESS = "address";

    public PropertyInfoDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the cursor indexes read in getProperty: 0 is propertyName, 4 is
        // propertyId and 7 is address. Without "if not exists", this statement runs only where the
        // table is absent: on a new database file, or right after a DROP.
        String CREATE_PROPERTY_INFO_TABLE = "CREATE TABLE " + TABLE_NAME + "(" +
                        KEY_PROPERTY_NAME + " TEXT," +
                        KEY_BUDGETHRS + " TEXT," +
                        KEY_SERVICE_NAME + " TEXT," +
                        KEY_SERVICE_ID + " TEXT," +
                        KEY_ID + " TEXT PRIMARY KEY," +
                        KEY_ROUTE_ID + " TEXT, " +
                        KEY_DAY + " TEXT, " +
                        KEY_ADDRESS + " TEXT)";

        db.execSQL(CREATE_PROPERTY_INFO_TABLE);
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
     * Drops and recreates the table on one writable connection, then closes it, so a caller that
     * needs the database afterwards must open it again, as addProperty does.
     */
    public void resetTable(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
        database.close();
    }

    public void addProperty(PropertyInRoute property) {
        // Emptying the table first keeps the one-row rule: two calls in a row leave only the
        // second property.
        resetTable();
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_NAME, property.propertyName);
        values.put(KEY_BUDGETHRS, property.budgetHrs);
        values.put(KEY_SERVICE_NAME, property.serviceName);
        values.put(KEY_SERVICE_ID, property.serviceId);
        values.put(KEY_ID, property.propertyId);
        values.put(KEY_ROUTE_ID, property.routeId);
        values.put(KEY_DAY, property.day);
        values.put(KEY_ADDRESS, property.address);


        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }



    /**
     * Needs the table to exist. If another handler created the "lusa" file first, onCreate here
     * never ran, and the table appears only after addProperty or resetTable has been called.
     */
    public PropertyInRoute getProperty() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        PropertyInRoute property = null;
        // An empty table gives a count of 0, so null is returned instead of reading from a cursor
        // with no row.
        if(cursor.getCount() > 0) {
            property = new PropertyInRoute(cursor.getString(0), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(7));
        }

        cursor.close();
        db.close();
        return property;
    }
}
