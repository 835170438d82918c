/*
 * Keeps two lists of PropertyInRoute rows in two tables that share one column layout, inside the
 * same SQLite file as the other handlers. Each public method passes a table name to a private
 * helper. Each helper opens a writable database, runs setupTable so the table exists, does its
 * work and closes the database, so the methods can be called in any order. After insert, the only
 * column the code changes is actualHrs, matched by route id.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.models.PropertyInRoute;

import java.util.ArrayList;

/**
 * Caches the company's properties (table "propertycache") and the crew's route for today
 * (table "routecache"); both hold PropertyInRoute rows, kept in insertion order.
 */
public class PropertyCacheHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";
    private final String LOG_TAG = "PropertyCacheHandler";

    // Table Names
    private static final String PROPERTY_TABLE = "propertycache";
    private static final String ROUTE_TABLE = "routecache";
    // Columns of both tables
    private static final String KEY_ID = "_id";
    private static final String KEY_PROPERTY_NAME = "propertyName";
    private static final String KEY_BUDGET_HRS = "budgetHrs";
    private static final String KEY_SERVICE_NAME = "serviceName";
    private static final String KEY_SERVICE_ID = "serviceId";
    private static final String KEY_PROPERTY_ID = "propertyId";
    private static final String KEY_ROUTE_ID = "routeId";
    private static final String KEY_DAY = "day";
    private static final String KEY_SERVICE_CAT = "serviceCat";
    private static final String KEY_ADDRESS = "address";
    /**
     * Written on insert and later changed only by setRouteItemActualHrs, so a route row can pick
     * up its worked hours after it is cached.
     */
    private static final String KEY_ACTUAL_HRS = "actualHrs";

    Context context;

    public PropertyCacheHandler(Context context) {
        // The name and version are the same as LoginCrewDatabaseHandler's, so both helpers open
        // one file.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Tables are created in setupTable, since another handler may have created the database file
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Left empty, so a version bump changes no table. Because setupTable uses "if not exists", a
     * table that already exists keeps its old columns even after the column list here is changed.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
     * Creates the table if it is missing
     */
    private void setupTable(SQLiteDatabase db, String tableName) {
        // A failure is only logged, and the caller goes on to run its own statement.
        try {
            // The autoincrementing _id is the only ordering key; itemsFromTable sorts on it.
            db.execSQL("CREATE TABLE if not exists " + tableName + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_PROPERTY_NAME + " TEXT," + KEY_BUDGET_HRS + " TEXT," + KEY_SERVICE_NAME + " TEXT,"
                    + KEY_SERVICE_ID + " TEXT," + KEY_PROPERTY_ID + " TEXT," + KEY_ROUTE_ID + " TEXT,"
                    + KEY_DAY + " TEXT," + KEY_SERVICE_CAT + " TEXT," + KEY_ADDRESS + " TEXT,"
                    + KEY_ACTUAL_HRS + " TEXT)");
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "error creating " + tableName);
        }
    }

    private void resetTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Dropping and recreating both empties the table and rebuilds it with the current
            // column list, which a plain DELETE would not do.
            db.execSQL("DROP TABLE IF EXISTS " + tableName);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "error dropping " + tableName);
        }
        setupTable(db, tableName);
        db.close();
    }

    /**
     * Use before reloading the property list, since addProperty only appends.
     */
    public void resetPropertyTable() {
        resetTable(PROPERTY_TABLE);
    }

    /**
     * Use before loading a new route, since addRouteItem only appends and rows from an earlier
     * load would stay.
     */
    public void resetRouteCacheTable() {
        resetTable(ROUTE_TABLE);
    }

    /**
     * _id is left out so SQLite assigns the next one. There is no conflict rule, so adding the
     * same property twice gives two rows.
     */
    private void addItem(String tableName, PropertyInRoute p) {
        SQLiteDatabase db = this.getWritableDatabase();
        setupTable(db, tableName);
        ContentValues values = new ContentValues();
        values.put(KEY_PROPERTY_NAME, p.propertyName);
        values.put(KEY_BUDGET_HRS, p.budgetHrs);
        values.put(KEY_SERVICE_NAME, p.serviceName);
        values.put(KEY_SERVICE_ID, p.serviceId);
        values.put(KEY_PROPERTY_ID, p.propertyId);
        values.put(KEY_ROUTE_ID, p.routeId);
        values.put(KEY_DAY, p.day);
        values.put(KEY_SERVICE_CAT, p.serviceCat);
        values.put(KEY_ADDRESS, p.address);
        values.put(KEY_ACTUAL_HRS, p.actualHrs);
        db.insert(tableName, null, values);
        db.close();
    }

    public void addProperty(PropertyInRoute p) {
        addItem(PROPERTY_TABLE, p);
    }

    public void addRouteItem(PropertyInRoute p) {
        addItem(ROUTE_TABLE, p);
    }

    /**
     * Column indexes are looked up by name, so the order of columns in the table does not matter.
     */
    private ArrayList<PropertyInRoute> itemsFromTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        setupTable(db, tableName);
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " ORDER BY " + KEY_ID, null);
        ArrayList<PropertyInRoute> items = new ArrayList<PropertyInRoute>();

        while (cursor.moveToNext()) {
            PropertyInRoute p = new PropertyInRoute(
                    cursor.getString(cursor.getColumnIndex(KEY_PROPERTY_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_BUDGET_HRS)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERVICE_NAME)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERVICE_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_PROPERTY_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_ROUTE_ID)),
                    cursor.getString(cursor.getColumnIndex(KEY_DAY)),
                    cursor.getString(cursor.getColumnIndex(KEY_SERVICE_CAT)),
                    cursor.getString(cursor.getColumnIndex(KEY_ADDRESS)));
            // actualHrs is read apart from the nine values the constructor takes. A null becomes
            // "" in both tables, so a property row, which is never updated, always reads as "".
            String actualHrs = cursor.getString(cursor.getColumnIndex(KEY_ACTUAL_HRS));
            p.actualHrs = actualHrs == null ? "" : actualHrs;
            items.add(p);
        }
        cursor.close();
        db.close();
        return items;
    }

    public ArrayList<PropertyInRoute> getAllProperties() {
        return itemsFromTable(PROPERTY_TABLE);
    }

    /*
     * Today's route in the order the server gave it; actualHrs is "" where none was stored
     */
    public ArrayList<PropertyInRoute> getTodaysRoute() {
        return itemsFromTable(ROUTE_TABLE);
    }

    /**
     * Every row whose routeId equals the argument is updated. If no row matches, nothing changes
     * and nothing is reported. If two cached rows share routeId "R1", both get the new hours.
     */
    public void setRouteItemActualHrs(String routeId, String actualHrs) {
        SQLiteDatabase db = this.getWritableDatabase();
        setupTable(db, ROUTE_TABLE);
        ContentValues cv = new ContentValues();
        cv.put(KEY_ACTUAL_HRS, actualHrs);
        db.update(ROUTE_TABLE, cv, KEY_ROUTE_ID + " = ?", new String[]{routeId});
        db.close();
    }
}
