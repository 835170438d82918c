/*
 * Caches the shop staff list, an id and a name per member, in the "shopstaffcache" table of the
 * "lusa" database. The constructor opens a writable connection into an instance field and creates
 * the table if missing. Reads, the single-member insert, the drop and the create use that
 * connection. setupStaffList adds every staff entry plus those from the leader array whose leader
 * flag is not 1. It appends to existing rows, so a fresh list needs resetStaffTable before it.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.models.CrewMember;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores staff list for shop staff.
 */
public class ShopStaffCacheHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";
    private final String LOG_TAG = "StaffCacheHandler";

    /**
     * Per-instance connection, unlike the static one in ServiceItemCacheHandler, so each handler
     * object has its own.
     */
    SQLiteDatabase db;

    // Table Name
    private static final String TABLE_NAME = "shopstaffcache";
    private static String KEY_STAFF_ID = "staffid";
    private static String KEY_NAME = "name";
    /**
     * Autoincrement row key, so the same staffid inserted twice yields two rows.
     */
    private static final String KEY_ID = "_id";

    Context context;

    public ShopStaffCacheHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupStaffTable();
    }

    // Table is created in setupStaffTable
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /*
     * Add staff member to cache; parses through json
     */
    public static void addStaff(JSONObject staffMember, SQLiteDatabase db){
        // Static and taking the connection as an argument, so it writes through whichever database
        // the caller passes.
        ContentValues values = new ContentValues();
        try {
            // A missing "id" or "name" throws before the insert; the catch prints it and that
            // member is skipped.
            values.put(KEY_STAFF_ID, staffMember.getString("id"));
            values.put(KEY_NAME, staffMember.getString("name"));
            // Inserting Row
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This uses the instance connection, which stays open for the instance's lifetime.
     */
    public void addStaff(CrewMember member){
        ContentValues values = new ContentValues();
            values.put(KEY_STAFF_ID, member.getId());
            values.put(KEY_NAME, member.getName());
            // Inserting Row
            db.insert(TABLE_NAME, null, values);
    }

    /*
     * Get list of members from local sql database.
     */
    public ArrayList<CrewMember> memberListFromTable() {
        // Sorts by the name text with SQLite's default binary collation, so uppercase names come
        // before lowercase ones, e.g. "Zoe" before "adam".
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by name";
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<CrewMember> memberList = new ArrayList<CrewMember>();
        int id = cursor.getColumnIndex(KEY_STAFF_ID);
        int name = cursor.getColumnIndex(KEY_NAME);
        while (cursor.moveToNext()) {
            // Leader and start time are null because this table stores neither.
            CrewMember member = new CrewMember(cursor.getString(id), cursor.getString(name), null, null);
           memberList.add(member);
        }
        cursor.close();
        return memberList;
    }

    /*
     * Adds all staff from the first array and the non-leaders from the second array
     */
    public void setupStaffList(JSONArray staffArray, JSONArray leaderArray) {

        // Creates the table first so the inserts below have somewhere to go after resetStaffTable.
        setupStaffTable();
        SQLiteDatabase db = this.getWritableDatabase();

        // A non-object element ends only this loop; the leader array is still processed below.
        try {
            for(int i = 0 ; i < staffArray.length(); i++){
                addStaff(staffArray.getJSONObject(i), db);
            }
        } catch (Exception e ){
        }

        try {
            for (int i = 0; i < leaderArray.length(); i++) {
                JSONObject staffMember = leaderArray.getJSONObject(i);
                // A member with leader 0 is added and one with leader 1 is skipped; a missing
                // "leader" key throws and ends the rest of this loop.
                if (staffMember.getInt("leader") != 1) {
                    addStaff(staffMember, db);
                }
            }
        } catch (Exception e ){
        }
        Log.v(LOG_TAG, "Setup Staff initialize");


    }

    public void resetStaffTable() {
        try {
            // Without IF EXISTS a missing table throws, which the empty catch swallows.
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException e) {}

    }

    /*
     * Sets up shop staff cache table.
     */
    public void setupStaffTable() {

        // "if not exists" lets the constructor and setupStaffList both call this without failing
        // on an existing table.
        try {
            String CREATE_CONTACTS_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_STAFF_ID + " TEXT, "
                    + KEY_NAME + " TEXT)";
            db.execSQL(CREATE_CONTACTS_TABLE);
        } catch (SQLiteException e) {
            return;
        }
    }
}
