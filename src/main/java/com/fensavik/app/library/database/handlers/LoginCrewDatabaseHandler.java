package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.models.CrewMember;
import com.fensavik.app.library.database.models.ShopCrew;

import java.util.ArrayList;

/**
 * The signed-in crew: one row per member with id, name, leader and start time.
 * Start times are stored in seconds, as in ShopCrewDatabaseHandler.
 */
public class LoginCrewDatabaseHandler extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";
    private final String LOG_TAG = "LoginCrewDatabaseHandler";

    // Table Name
    private static final String TABLE_NAME = "logincrew";
    // Crew Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_START_TIME = "starttime";

    Context context;

    /**
     * Every method opens and closes its own connection, so nothing is held between calls.
     */
    public LoginCrewDatabaseHandler(Context context) {
        // The name and version must stay the same as in the other helpers on this file. A lower
        // version than the file already has would make the default downgrade throw.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Table is created in setupTable, since another handler may have created the database file
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /*
     * Creates the crew table if it is missing
     */
    private void setupTable(SQLiteDatabase db) {
        try {
            // The start time column is declared LONG, which SQLite gives numeric affinity, so the
            // seconds value is stored as a number.
            db.execSQL("CREATE TABLE if not exists " + TABLE_NAME + "(" + KEY_ID + " TEXT PRIMARY KEY,"
                    + KEY_NAME + " TEXT," + KEY_LEADER + " TEXT," + KEY_START_TIME + " LONG)");
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "error creating crew table");
        }
    }

    /*
     * Empties the crew table
     */
    public void resetCrewTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Dropping and recreating removes every row and also brings the table to the current
            // column set.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        } catch (SQLiteException e) {
            Log.e(LOG_TAG, "error dropping crew table");
        }
        setupTable(db);
        db.close();
    }

    /*
     * Adds a member; a member without a start time starts now. A member already there is replaced.
     */
    public void addCrewMember(CrewMember c) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The table is checked before every access because onCreate creates nothing; it may not
        // exist yet on first use.
        setupTable(db);
        Long startTime = c.getStartTime();
        if (startTime == null) {
            // Times are kept in seconds, so milliseconds are divided down and truncated; for
            // example 5432 ms becomes 5.
            startTime = System.currentTimeMillis() / 1000;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_ID, c.getId());
        values.put(KEY_NAME, c.name);
        values.put(KEY_LEADER, c.leader);
        values.put(KEY_START_TIME, startTime);
        // The id is the primary key, so adding an id that is already there replaces the whole row,
        // including its start time, and does not fail.
        db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
    }

    public void removeCrewMember(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        setupTable(db);
        db.delete(TABLE_NAME, KEY_ID + " = ?", new String[]{id});
        db.close();
    }

    // Getting all crew members with their start times
    public ArrayList<CrewMember> getCurrentCrew() {
        SQLiteDatabase db = this.getWritableDatabase();
        setupTable(db);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME, null);
        ArrayList<CrewMember> crewList = new ArrayList<CrewMember>();

        // Column indexes are looked up by name once, so the order of columns in SELECT * does not
        // matter.
        int id = cursor.getColumnIndex(KEY_ID);
        int name = cursor.getColumnIndex(KEY_NAME);
        int leader = cursor.getColumnIndex(KEY_LEADER);
        int start = cursor.getColumnIndex(KEY_START_TIME);
        while (cursor.moveToNext()) {
            crewList.add(new CrewMember(cursor.getString(id), cursor.getString(name), cursor.getString(leader), cursor.getLong(start)));
        }
        cursor.close();
        db.close();
        return crewList;
    }

    /*
     * The crew as the shop screens list it, every member marked
     */
    public ArrayList<ShopCrew> getCurrentShopCrew() {
        ArrayList<ShopCrew> shopCrew = new ArrayList<ShopCrew>();
        for (CrewMember c : getCurrentCrew()) {
            // Every member gets the text "true" as its third value, whatever is stored for it.
            shopCrew.add(new ShopCrew(c.getId(), c.getName(), "true"));
        }
        return shopCrew;
    }

    /*
     * Sets every member's start time (seconds); returns the ids updated, comma separated
     */
    public String injectStartTimes(long startTime) {
        SQLiteDatabase db = this.getWritableDatabase();
        setupTable(db);
        ContentValues cv = new ContentValues();
        cv.put(KEY_START_TIME, startTime);
        // With no where clause every row is updated. On an empty table nothing changes and the
        // method returns an empty string.
        db.update(TABLE_NAME, cv, null, null);

        // The ids are read after the update on the same connection, so they are the rows just
        // changed. Their order is whatever SQLite returns, since there is no ORDER BY.
        Cursor cursor = db.rawQuery("SELECT " + KEY_ID + " FROM " + TABLE_NAME, null);
        StringBuilder crewIds = new StringBuilder();
        while (cursor.moveToNext()) {
            if (crewIds.length() > 0) {
                crewIds.append(",");
            }
            crewIds.append(cursor.getString(0));
        }
        cursor.close();
        db.close();
        Log.v(LOG_TAG, "start time " + startTime + " for " + crewIds);
        return crewIds.toString();
    }

    /*
     * For display, debugging purposes
     */
    public String getCurrentCrewRawData() {
        StringBuilder result = new StringBuilder();
        for (CrewMember c : getCurrentCrew()) {
            result.append(c.getId()).append(": ").append(c.getName())
                    .append(" leader=").append(c.leader)
                    .append(" start=").append(c.getStartTime()).append("\n");
        }
        return result.toString();
    }
}
