/*
 * Caches schedule items, each with a cid, sid, short name and crew hours, in the "scheduleitem"
 * table of the shared "lusa" database. The constructor opens one writable connection, keeps it for
 * the life of the object, and creates the table if it is missing. setupScheduleItemList replaces
 * the whole table from a JSON array, and the three query methods read rows back as ScheduleItem
 * lists through the same connection. onCreate and onUpgrade are empty, so the table comes only
 * from setupScheduleItemTable.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.models.ScheduleItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleItemCacheHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "scheduleitem";
    private static final String KEY_ID = "_id";
    private static final String KEY_CID = "cid";
    private static final String KEY_SERVICE_ID = "sid";
    private static final String KEY_SHORT_NAME = "shortname";
    private static final String KEY_CREW_HRS = "crew_hrs";

    /**
     * Opened once in the constructor; every method in the class runs on this connection.
     */
    private final SQLiteDatabase db;

    public ScheduleItemCacheHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        db = this.getWritableDatabase();
        setupScheduleItemTable();
    }

    /**
     * Ordering by the autoincrement _id returns items in insertion order, which is the order of
     * the JSON array last passed to setupScheduleItemList. An empty table gives an empty list.
     */
    public ArrayList<ScheduleItem> scheduleItemListFromTable() {
        String selectAllScheduleItems = "SELECT * FROM " + TABLE_NAME + " order by " + KEY_ID;
        
        Cursor cursor = db.rawQuery(selectAllScheduleItems, null);
        final ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();

        // Columns are looked up by name once before the loop, so the results do not depend on the
        // table's column order.
        int serviceIdIndex = cursor.getColumnIndex(KEY_SERVICE_ID);
        int shortNameIndex = cursor.getColumnIndex(KEY_SHORT_NAME);
        int crewHrsIndex = cursor.getColumnIndex(KEY_CREW_HRS);
        int cidIndex = cursor.getColumnIndex(KEY_CID);

        try {
            while (cursor.moveToNext()) {
                // The constructor takes sid, short name, crew hours and cid in that order, which
                // differs from the table's column order.
                ScheduleItem scheduleItem = new ScheduleItem(

                cursor.getString(serviceIdIndex),
                cursor.getString(shortNameIndex),
                cursor.getString(crewHrsIndex),
                        cursor.getString(cidIndex)
            );
                scheduleItems.add(scheduleItem);
            }

        } finally {
            cursor.close();
        }

        return scheduleItems;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Once the table exists, repeated calls do nothing. An SQLiteException is logged and not
     * rethrown.
     */
    public void setupScheduleItemTable() {
        String createScheduleItemTable = "CREATE TABLE if not exists " + TABLE_NAME + " (" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_CID + " TEXT, " +
                KEY_SERVICE_ID + " TEXT, " +
                KEY_SHORT_NAME + " TEXT, " +
                KEY_CREW_HRS + " TEXT " +
                ")";

        try {
            db.execSQL(createScheduleItemTable);
        } catch (SQLiteException e) {
            Log.e("ScheduleItemCacheHandler", "Error creating schedule item table: " + e.getMessage());
        }
    }

    public void setupScheduleItemList(JSONArray scheduleItems) {
        // Dropping and then recreating empties the table, so afterwards only the new array's items
        // remain.
        resetScheduleItemTable();
        setupScheduleItemTable();

        // Inserts go through the kept connection in db, which stays open for the query methods.
        try {
            for (int i = 0; i < scheduleItems.length(); i++) {
                JSONObject jsonObject = scheduleItems.getJSONObject(i);
                addScheduleItem(jsonObject, db);
            }
        } catch (Exception e) {
            // An element that is not an object ends the loop here, and the items inserted before
            // it stay in the table.
            Log.e("ScheduleItemCacheHandler", "Error setting up schedule item list: " + e.getMessage());
        }
    }

    /**
     * The JSON keys are the column names themselves, so each object must carry "cid", "sid",
     * "shortname" and "crew_hrs". A missing key throws in getString, that item is skipped, and the
     * loop goes on. The db parameter shadows the field, and setupScheduleItemList passes the field
     * in.
     */
    public void addScheduleItem(JSONObject scheduleItem, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_CID, scheduleItem.getString(KEY_CID));
            values.put(KEY_SERVICE_ID, scheduleItem.getString(KEY_SERVICE_ID));
            values.put(KEY_SHORT_NAME, scheduleItem.getString(KEY_SHORT_NAME));
            values.put(KEY_CREW_HRS, scheduleItem.getString(KEY_CREW_HRS));

            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            Log.e("ScheduleItemCacheHandler", "Error adding schedule item: " + e.getMessage());
        }
    }

    public void resetScheduleItemTable() {
        String dropScheduleItemTable = "DROP TABLE IF EXISTS " + TABLE_NAME;
        try {
            db.execSQL(dropScheduleItemTable);
        } catch (SQLiteException e) {
            Log.e("ScheduleItemCacheHandler", "Error resetting schedule item table: " + e.getMessage());
        }
    }

    /**
     * Returns rows that match either value. For cid "12|3" and serviceId "7", a row with cid
     * "12|3" and sid "5" and a row with cid "9|1" and sid "7" are both returned. Neither argument
     * may be null, since rawQuery rejects null bind values.
     */
    public ArrayList<ScheduleItem> getScheduleItemsByPropertyOrService(String cid, String serviceId) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_CID + " = ? OR " +
                KEY_SERVICE_ID + " = ?";
        ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();

        // try-with-resources closes the cursor even when reading a row throws.
        try (Cursor cursor = db.rawQuery(query, new String[]{cid, serviceId})) {
            int serviceIdIndex = cursor.getColumnIndex(KEY_SERVICE_ID);
            int shortNameIndex = cursor.getColumnIndex(KEY_SHORT_NAME);
            int crewHrsIndex = cursor.getColumnIndex(KEY_CREW_HRS);
            int cidIndex = cursor.getColumnIndex(KEY_CID);

            while (cursor.moveToNext()) {
                ScheduleItem scheduleItem = new ScheduleItem(
                        cursor.getString(serviceIdIndex),
                        cursor.getString(shortNameIndex),
                        cursor.getString(crewHrsIndex),
                        cursor.getString(cidIndex)
                );
                scheduleItems.add(scheduleItem);
            }
        }
        return scheduleItems;
    }

    /**
     * Queries a combined key; for propertyId "12" and serviceId "3" the query looks for cid = "12|3".
     */
    public ArrayList<ScheduleItem> getScheduleItemsByCid(String propertyId, String serviceId) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + KEY_CID + " = ?";
        ArrayList<ScheduleItem> scheduleItems = new ArrayList<>();
        // Stored cid values combine both parts separated by '|'
        String cidKey = propertyId + "|" + serviceId;

        try (Cursor cursor = db.rawQuery(query, new String[]{cidKey})) {
            int serviceIdIndex = cursor.getColumnIndex(KEY_SERVICE_ID);
            int shortNameIndex = cursor.getColumnIndex(KEY_SHORT_NAME);
            int crewHrsIndex = cursor.getColumnIndex(KEY_CREW_HRS);
            int cidIndex = cursor.getColumnIndex(KEY_CID);

            while (cursor.moveToNext()) {
                ScheduleItem scheduleItem = new ScheduleItem(
                        cursor.getString(serviceIdIndex),
                        cursor.getString(shortNameIndex),
                        cursor.getString(crewHrsIndex),
                        cursor.getString(cidIndex)
                );
                scheduleItems.add(scheduleItem);
            }
        }
        return scheduleItems;
    }

}
