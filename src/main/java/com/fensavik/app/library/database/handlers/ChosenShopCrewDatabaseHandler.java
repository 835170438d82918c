/*
 * Keeps the current shop crew in the shopcrew table of database lusa, one row per member: a text
 * id as primary key, a name, a leader flag and a start time. Members arrive either from a JSON
 * array that replaces the whole table or one at a time from CrewMember objects. Reads return every
 * member or only those with leader 1. Each method except resetCrewList opens a writable handle and
 * closes it before returning, and injectStartTimes writes one start time onto every row.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.CrewMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChosenShopCrewDatabaseHandler extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 4;

    //Database Name
    private static final String DATABASE_NAME = "lusa";

    //Field ID & Name
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_LEADER = "leader";
    private static final String KEY_START_TIME = "starttime";

    Context context;
    private static final String CREW_LIST = "shopcrew";

    private String crewIds;

    public ChosenShopCrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Runs only when the lusa file is first created, which another helper sharing that name may
     * do; resetCrewList and setupCrewList create the table themselves, so they work either way.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        //CREATE CREW TABLE
        String CREATE_CREW_TABLE = "CREATE TABLE " + CREW_LIST + "(" + KEY_ID + " TEXT PRIMARY KEY," +
                KEY_NAME + " TEXT," + KEY_LEADER + " INTEGER, " + KEY_START_TIME + " LONG" +   ")";

        db.execSQL(CREATE_CREW_TABLE);
    }

    /**
     * Runs when an existing lusa file has a version below 4; it drops shopcrew with all its rows
     * and then builds the table empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Drop older table
        db.execSQL("DROP TABLE IF EXISTS " + CREW_LIST);

        //Create tables again!
        onCreate(db);
    }

    public void resetCrewList() {
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            // A plain DROP throws on a missing table; ignoring that lets the reset build the table
            // fresh either way.
            db.execSQL("DROP TABLE " + CREW_LIST);
        } catch (SQLiteException ignore) {
        }

        //CREATE CREW TABLE
        String CREATE_CREW_TABLE = "CREATE TABLE " + CREW_LIST + "(" + KEY_ID + " TEXT PRIMARY KEY," +
                KEY_NAME + " TEXT," + KEY_LEADER + " INTEGER, " + KEY_START_TIME + " LONG" +   ")";

        try {
            db.execSQL(CREATE_CREW_TABLE);
        } catch (SQLiteException ignore) {
        }
    }

    public void addCrewMember(CrewMember crewMember) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_ID, crewMember.getId());
        values.put(KEY_NAME, crewMember.name);
        values.put(KEY_LEADER, crewMember.leader);
        // Stored in whole seconds since the epoch, so 12345678 ms becomes 12345.
        values.put(KEY_START_TIME, (System.currentTimeMillis() / 1000));

        // id is the TEXT PRIMARY KEY, so adding a member whose id already exists makes insert
        // return -1 and leaves the existing row as it was.
        db.insert(CREW_LIST, null,  values);
        db.close();
    }

    public void removeCrewMember(CrewMember crewMember) {

        SQLiteDatabase db = this.getWritableDatabase();
        String WHERE_CLAUSE = KEY_ID + "= ?";
        db.delete(CREW_LIST, WHERE_CLAUSE, new String[]{String.valueOf(crewMember.getId())});
        db.close();
    }

    public void setupCrewList(JSONArray crew) {

        SQLiteDatabase db = this.getWritableDatabase();
        // An element that is not an object, or that lacks id, name or an integer leader, throws
        // JSONException and ends the loop; rows already inserted stay, and finally still closes
        // the handle.
        try {

            try {
                db.execSQL("DROP TABLE " + CREW_LIST);
            } catch (SQLiteException ignore) {
            }

            //CREATE CREW TABLE
            String CREATE_CREW_TABLE = "CREATE TABLE " + CREW_LIST + "(" + KEY_ID + " TEXT PRIMARY KEY," +
                    KEY_NAME + " TEXT," + KEY_LEADER + " INTEGER, " + KEY_START_TIME + " LONG" +   ")";

            try {
                db.execSQL(CREATE_CREW_TABLE);
            } catch (SQLiteException ignore) {
            }

            for(int i=0; i<crew.length(); i++) {

                ContentValues values = new ContentValues();

                //Get JSONObject from results array
                JSONObject tmp = crew.getJSONObject(i);

                values.put(KEY_ID, tmp.getString("id"));
                values.put(KEY_NAME, tmp.getString("name"));
                values.put(KEY_LEADER, tmp.getInt("leader"));
                // Members loaded from JSON start at 0 until injectStartTimes writes a time onto
                // them.
                values.put(KEY_START_TIME, 0);


                // Duplicate ids in the array keep the first row, because the later inserts fail on
                // the primary key.
                db.insert(CREW_LIST, null, values);
            }
        } catch (JSONException ignore) {
        } finally {
            db.close();
        }
    }
    
    //Read all members from the shop crew table
    public ArrayList<CrewMember> getCurrentCrew() {

        SQLiteDatabase db = this.getWritableDatabase();

        //Initialize Select Query
        String selectQuery = "SELECT * FROM shopcrew";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<CrewMember> crewMembers = new ArrayList<CrewMember>();

        while (cursor.moveToNext()) {

            int columnIndexID = cursor.getColumnIndex(KEY_ID);
            int columnIndexName = cursor.getColumnIndex(KEY_NAME);
            int columnIndexLeader = cursor.getColumnIndex(KEY_LEADER);
            int columnIndexStartTime = cursor.getColumnIndex(KEY_START_TIME);


            // leader is read with getString, so the stored integer comes back as text: 1 becomes
            // "1".
            crewMembers.add(new CrewMember(cursor.getString(columnIndexID), cursor.getString(columnIndexName), cursor.getString(columnIndexLeader), cursor.getLong(columnIndexStartTime)));
        }

        cursor.close();
        db.close();
        return crewMembers;
    }

    //Read the crew leaders from the shop crew table
    public ArrayList<CrewMember> getCrewLeader() {

        SQLiteDatabase db = this.getWritableDatabase();

        //Initialize Select Query
        String selectQuery = "SELECT * FROM shopcrew WHERE leader = 1";

        // Only rows whose leader equals 1 match; 0 or any other value is left out, and a table
        // with no leaders gives an empty list.
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<CrewMember> crewMembers = new ArrayList<CrewMember>();

        while (cursor.moveToNext()) {

            int columnIndexID = cursor.getColumnIndex(KEY_ID);
            int columnIndexName = cursor.getColumnIndex(KEY_NAME);
            int columnIndexLeader = cursor.getColumnIndex(KEY_LEADER);
            int columnIndexStartTime = cursor.getColumnIndex(KEY_START_TIME);

            crewMembers.add(new CrewMember(cursor.getString(columnIndexID), cursor.getString(columnIndexName), cursor.getString(columnIndexLeader), cursor.getLong(columnIndexStartTime)));
        }

        cursor.close();
        db.close();
        return crewMembers;
    }

    //Set the given start time on every member of the shop crew
    public String injectStartTimes(Long startTime) {

        SQLiteDatabase db = this.getWritableDatabase();

        //Initialize Select Query
        String selectQuery = "SELECT * FROM shopcrew";

        Cursor cursor = db.rawQuery(selectQuery, null);

        while (cursor.moveToNext()) {

            ContentValues values = new ContentValues();

            int columnIndexID = cursor.getColumnIndex(KEY_ID);
            values.put(KEY_START_TIME, startTime);

            // Each row is updated by its own id, so every member gets the same value; for example,
            // three rows holding 0 all become startTime, stored as passed with no change of unit.
            db.update(CREW_LIST, values, KEY_ID + " = ?", new String[]{String.valueOf(cursor.getString(columnIndexID))});
        }

        cursor.close();
        db.close();
        return crewIds;
    }
}
