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
 * Staff Cache handler
 * Stores staff list which any member in the shop can use
 */
public class StaffCacheHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";
    private final String LOG_TAG = "StaffCacheHandler";

    SQLiteDatabase db;

    // Table Name
    private static final String TABLE_NAME = "staffcache";
    // Staff Table Columns names
    private static String KEY_STAFF_ID = "staffid";
    private static String KEY_NAME = "name";
    private static final String KEY_ID = "_id";

    Context context;

    /**
     * Constructor
     * @param context
     */
    public StaffCacheHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // This instance keeps its own open connection for reads and for single adds.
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
     * Add single staff member to cache; parses through json
     */
    public static void addStaff(JSONObject staffMember, SQLiteDatabase db){
        ContentValues values = new ContentValues();
        try {
            values.put(KEY_STAFF_ID, staffMember.getString("id"));
            values.put(KEY_NAME, staffMember.getString("name"));
            // Inserting Row
            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * Add staff member to cache
     */
    public void addStaff(CrewMember s){
        ContentValues values = new ContentValues();
        values.put(KEY_STAFF_ID, s.getId());
        values.put(KEY_NAME, s.getName());
        // Inserting Row
        db.insert(TABLE_NAME, null, values);
    }

    /*
     * Get list of members from local sql database.
     */
    public ArrayList<CrewMember> memberListFromTable() {
        // Staff are returned in alphabetical order by name; the id and name may repeat.
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " order by name";
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<CrewMember> memberList = new ArrayList<CrewMember>();
        int id = cursor.getColumnIndex(KEY_STAFF_ID);
        int name = cursor.getColumnIndex(KEY_NAME);

        while (cursor.moveToNext()) {
            CrewMember member = new CrewMember(cursor.getString(id), cursor.getString(name), null, null);
           memberList.add(member);
        }

        cursor.close();
        return memberList;
    }

    /*
     * Sets up staff table and inserts json data
     */
    public void setupStaffList(JSONArray staffArray) {
        // Existing rows are kept. Callers who want the list replaced must call resetStaffTable
        // first.
        setupStaffTable();

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for(int i = 0 ; i < staffArray.length(); i++){
                // An error partway through the array stops the loop, and the rows added before it
                // are kept.
                addStaff(staffArray.getJSONObject(i), db);
            }
        } catch (Exception e ){
        }
        Log.v(LOG_TAG, "Setup Staff initialize");
    }

    public void resetStaffTable() {
        try {
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException e) {}
    }

    /*
     * Creates staff cache table if it does not exist
     */
    public void setupStaffTable() {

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
