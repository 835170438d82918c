/*
 * Persists outgoing requests, a URL and a JSON body each, in the "timecardqueue" table of "lusa"
 * until the sender reports success. addQueueItem stores a row. processDataSendingQueue hands each
 * row's id, URL and body to CallExternalDataUrls.sendDataQueue with this handler as receiver, and
 * onReceivedMap deletes the row whose id comes back under "success". setupTable runs first in each
 * method, since another helper may have created the shared database without this table. Each
 * method opens its own writable connection and closes it.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.CallExternalDataUrls;
import com.fensavik.app.library.interfaces.AsyncMapReceiver;

import java.util.Map;

/**
 * Timecard queue handler
 */
public class TimeCardQueueHandler extends SQLiteOpenHelper implements AsyncMapReceiver {

    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";
    private final String LOG_TAG = "TimeCardQueueHandler";
    // Table Name
    private static final String TABLE_NAME = "timecardqueue";
    // Queue Table Columns names
    private static final String KEY_ID = "_id";
    private static final String KEY_URL = "url";
    private static final String KEY_JSON_DATA = "jsondata";
    /**
     * "if not exists" lets onCreate and setupTable share this statement and run it repeatedly
     * without error.
     */
    private static final String CREATE_QUEUE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" + KEY_ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_URL + " TEXT," + KEY_JSON_DATA + " TEXT)";
    Context context;

    public TimeCardQueueHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /*
     * Sets up time card queue table in appropriate db
     */
    public void setupTable() {

        // Opens and closes its own connection, so every caller opens a new one afterwards.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL(CREATE_QUEUE_TABLE);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "error creating queue table list");
        } finally {
            db.close();
        }
    }

    /*
     * Add records to timecard queue table
     */
    public void addQueueItem(String url, String data) {
        // Ensures the table exists so the insert cannot fail for lack of it.
        setupTable();
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_URL, url);
        values.put(KEY_JSON_DATA, data);
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Creates the table through the db argument, since opening the database again from inside
        // creation throws.
        db.execSQL(CREATE_QUEUE_TABLE);
    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
     * Process timecard queue
     */
    public void processDataSendingQueue() {

        setupTable();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        Cursor cursor;
        cursor = db.rawQuery(selectQuery, null);

        // Column indexes are resolved once, since they are the same for every row.
        int idColumn = cursor.getColumnIndex(KEY_ID);
        int urlColumn =  cursor.getColumnIndex(KEY_URL);
        int jobColumn = cursor.getColumnIndex(KEY_JSON_DATA);

        // looping through all rows to send to respective url destination

        while (cursor.moveToNext()) {

            int id = cursor.getInt(idColumn);
            String url = cursor.getString(urlColumn);
            String json = cursor.getString(jobColumn);

            // Logs the id, URL and body of each row at verbose level.
            Log.v(LOG_TAG, String.valueOf(id));
            Log.v(LOG_TAG, url);
            Log.v(LOG_TAG, json);

            // Nothing is deleted here; a row leaves the table only through onReceivedMap, so
            // calling this again before that hands the same row to sendDataQueue again.
            CallExternalDataUrls.sendDataQueue(id, url, json, this);

        }

        cursor.close();
        db.close();
    }


    /*
     * For display, debugging purposes
     */
    public String getCurrentQueuedTimeRawData() {

        setupTable();

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor;
        String selectQuery = "SELECT * FROM " + TABLE_NAME;
        cursor = db.rawQuery(selectQuery, null);

        // Stays empty when the queue has no rows.
        String result = "";
        while (cursor.moveToNext()) {

            int idColumn = cursor.getColumnIndex(KEY_ID);
            int urlColumn =  cursor.getColumnIndex(KEY_URL);
            int jobColumn = cursor.getColumnIndex(KEY_JSON_DATA);

            // Row 3 appends "3: *** URL ***\n", its URL, ": *** JSON ***\n ", its body and a
            // closing line of asterisks.
            result += String.valueOf(cursor.getInt(idColumn)) + ": *************** URL *************\n" + cursor.getString(urlColumn) + ": ************* JSON *********\n " + cursor.getString(jobColumn) +"\n ************************************\n";
        }

        cursor.close();
        db.close();

        return result;
    }

    /*
     * Removes the sent queue item once the receiver reports success
     */
    @Override
    public void onReceivedMap(Map<String, String> map) {
        // The value is either "false" or the queue row id as decimal text; "12" deletes row 12,
        // and text that is not a number makes parseInt throw NumberFormatException.
        String response = map.get("success");
        if (!response.equals("false")) {
            SQLiteDatabase db = this.getWritableDatabase();
            // The parsed integer goes straight into the where clause, giving e.g. "_id=12".
            db.delete(TABLE_NAME, KEY_ID + "=" + Integer.parseInt(response), null);
            db.close();
        }
    }


}
