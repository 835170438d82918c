/*
 * Records time held per user id in the heldcrew table of database lusa and returns the sum of all
 * records. clearTableForNewWorkTimeNonInit drops and recreates the table empty, and onCreate does
 * the same when the database is first created. addHeldTime inserts one row, and getHeldTime adds
 * up the starttime column. Every public method opens a writable handle; addHeldTime and
 * getHeldTime close theirs before returning.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class HeldTimeAfterCrewRemoval extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 4;
    //Database Name
    private static final String DATABASE_NAME = "lusa";
    //Field ID & Name
    private static final String KEY_ID = "userid";
    /**
     * Despite its name, this column holds the time-spent value passed to addHeldTime.
     */
    private static final String KEY_TIME_SPENT = "starttime";

    private static final String TABLE_NAME = "heldcrew";

    Context context;

    public HeldTimeAfterCrewRemoval(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        clearTableForNewWorkTimeInit(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    private void clearTableForNewWorkTime(SQLiteDatabase db) {

        try {
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException ignore) {
        }

        // userid is an INTEGER PRIMARY KEY, so each user id can appear only once.
        String HELD_TIME_TABLE = "CREATE TABLE " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_TIME_SPENT + " LONG" +   ")";

        try {
            db.execSQL(HELD_TIME_TABLE);
        } catch (SQLiteException ignore) {
        }
    }

    public void clearTableForNewWorkTimeNonInit() {

        SQLiteDatabase db = this.getWritableDatabase();
        clearTableForNewWorkTime(db);
    }

    private void clearTableForNewWorkTimeInit(SQLiteDatabase db) {
        clearTableForNewWorkTime(db);
    }

    public void addHeldTime(String id, Long timeSpent) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        // The String id goes into the integer key column, and SQLite stores numeric text such as
        // "42" as 42; a duplicate or non-integer id makes insert return -1, and no row is added.
        values.put(KEY_ID, id);
        values.put(KEY_TIME_SPENT, timeSpent);
        db.insert(TABLE_NAME, null,  values);
        db.close();
    }

    //Sum of all held times in the table
    public Long getHeldTime() {

        SQLiteDatabase db = this.getWritableDatabase();

        //Initialize Select Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME;

        Cursor cursor = db.rawQuery(selectQuery, null);

        Long totalHeldTime;

        totalHeldTime = 0L;

        while (cursor.moveToNext()) {

            int columnStartTime = cursor.getColumnIndex(KEY_TIME_SPENT);
            // Every row is summed with no filter: rows of 120 and 300 give 420, and an empty table
            // gives 0.
            totalHeldTime += cursor.getLong(columnStartTime);

        }

        cursor.close();
        db.close();
        return totalHeldTime;
    }
}
