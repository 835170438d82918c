/*
 * Caches a server-supplied list of service items in the "serviceitem" table of the shared "lusa"
 * SQLite database and reads it back sorted by order value. The constructor opens a writable
 * connection into a static field and creates the table if absent, because onCreate does nothing.
 * The read, create and drop methods all go through that static connection. setupServiceItemList
 * drops and recreates the table and then inserts one row per JSON object, so each call replaces
 * the whole list.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.ServiceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores service list available to the various shops.
 */
public class ServiceItemCacheHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";
    /**
     * Static, so every instance shares the connection opened by whichever constructor ran last;
     * serviceItemListFromTable, setupServiceItemTable and resetServiceItemTable all use it.
     */
    private static SQLiteDatabase db;


    /**
     * Autoincrement row key kept apart from the server id, so two items with the same server id
     * become two rows rather than a conflict.
     */
    private static final String KEY_ID = "_id";

    // Table Name
    private static final String TABLE_NAME = "serviceitem";
    private static String KEY_SERVICE_ID = "id";
    private static String KEY_SERVICE_NAME = "name";
    private static String KEY_SERVICE_ORDEROF = "orderof";
    private static String KEY_SERVICE_CAT = "in_maint_category";


    Context context;

    /**
     * ServiceItemCacheHandler class constructor
     * @param context
     */
    public ServiceItemCacheHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The connection must be open before setupServiceItemTable, since that method uses the
        // static db instead of taking one as an argument.
        db = this.getWritableDatabase();
        setupServiceItemTable();
    }


    // Table is created in setupServiceItemTable
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /*
     * Gets list of service items ordered by their order value.
     */
    public ArrayList<ServiceItem> serviceItemListFromTable() {
        // Sorting in SQL on the integer orderof column returns items stored as 1, 3, 2 in the
        // order 1, 2, 3; rows with equal values have no guaranteed order between them.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_SERVICE_ORDEROF;
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<ServiceItem> memberList = new ArrayList<ServiceItem>();
        // Column indexes are looked up once before the loop because they are the same for every
        // row.
        int id = cursor.getColumnIndex(KEY_SERVICE_ID);
        int name = cursor.getColumnIndex(KEY_SERVICE_NAME);
        int orderof =  cursor.getColumnIndex(KEY_SERVICE_ORDEROF);
        int in_maint_category = cursor.getColumnIndex(KEY_SERVICE_CAT);

        while (cursor.moveToNext()) {
            ServiceItem item = new ServiceItem(cursor.getString(id), cursor.getString(name), cursor.getInt(orderof), cursor.getString(in_maint_category));
           memberList.add(item);
        }

        cursor.close();
        return memberList;
    }

    /*
     * Sets up service item table
     */
    public void setupServiceItemTable() {
        try {
            // "if not exists" lets this run from the constructor and before every insert without
            // failing when the table is already there.
            String CREATE_CONTACTS_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + " (" + KEY_ID +
                    " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_SERVICE_ID + " TEXT, " + KEY_SERVICE_NAME + " TEXT, " + KEY_SERVICE_ORDEROF + " INTEGER, " + KEY_SERVICE_CAT + " TEXT )" ;
            db.execSQL(CREATE_CONTACTS_TABLE);
        } catch (SQLiteException e) {
            ;
        }
    }

    /*
     * Adds a json object array to sql
     */
    public void setupServiceItemList(JSONArray serviceItems) {
        // Dropping and then recreating clears earlier rows, so the table afterwards holds only
        // what this array supplies.
        resetServiceItemTable();
        setupServiceItemTable();
        SQLiteDatabase db = this.getWritableDatabase();
        ServiceItemCacheHandler sch = new ServiceItemCacheHandler(this.context);
        // Only getJSONObject throwing on a non-object element ends the loop early; missing fields
        // are caught inside addServiceItem and skip just that element.
        try {
            for(int i = 0 ; i < serviceItems.length(); i++){
                sch.addServiceItem(serviceItems.getJSONObject(i), db);
            }
        } catch (Exception e ){
            db.close();
        } finally {
            db.close();
        }
    }

    public void addServiceItem(JSONObject serviceItem, SQLiteDatabase db){
        // Rechecking the table means an insert made right after resetServiceItemTable still has a
        // table to go into.
        setupServiceItemTable();
        ContentValues values = new ContentValues();
        try {
            // getString and getInt throw JSONException when a key is missing, and the insert comes
            // after all four puts, so a partial row is never written.
            values.put(KEY_SERVICE_ID, serviceItem.getString("id"));
            values.put(KEY_SERVICE_NAME, serviceItem.getString("name"));
            values.put(KEY_SERVICE_ORDEROF, serviceItem.getInt("orderof"));
            values.put(KEY_SERVICE_CAT, serviceItem.getString("in_maint_category"));
            // Inserting Row
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Upgrading database is not supported.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }


    /*
     * Deletes service item table
     */
    public void resetServiceItemTable() {
        try {
            // IF EXISTS turns dropping an absent table into a no-op rather than an exception.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch(SQLiteException e) {
            ;
        }
    }

}
