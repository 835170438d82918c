/*
 * Keeps the current shop crew in the "shopcrew" table of the "lusa" database, keyed by the member
 * id text, with a name, a leader flag and a start time in seconds. setupCrewList replaces the
 * table from a JSON array with start times of 0. injectStartTimes later stamps one start time on
 * every row. getCurrentCrew and getCrewLeader read rows back as CrewMember objects. Each method
 * opens a writable connection and closes it before returning.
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

/**
 * Database table DBH for handling creation of shop members sent from server
 */
public class ShopCrewDatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "lusa";

    // Crew table name
    private static final String CREW_LIST = "shopcrew";

    // Crew table column names
    private static final String KEY_ID = "id"; // SQL table ID
    private static final String KEY_START_TIME = "starttime";
    private static final String KEY_NAME = "name";
    /**
     * Stored as INTEGER; getCrewLeader selects rows where this equals 1.
     */
    private static final String KEY_LEADER = "leader";

    String crewIds;
    Context context;

    public ShopCrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the shared "lusa" file is first created by this helper; if another
        // handler created it first, the table comes from resetCrewList or setupCrewList instead.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + CREW_LIST + "("
                + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_LEADER + " INTEGER, " + KEY_START_TIME + " LONG)";
        db.execSQL(CREATE_CONTACTS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + CREW_LIST);

        // Create tables again
        onCreate(db);
    }

    public void resetCrewList() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Plain DROP TABLE throws when the table is missing; the empty catch lets the create below
        // still run.
        try {
            db.execSQL("DROP TABLE " +CREW_LIST);
        } catch (SQLiteException e) {

        }
        // Repeats the onCreate schema, which must stay identical because either path may be the
        // one that built the table.
        try {
        db.execSQL("CREATE TABLE " + CREW_LIST + "("
            + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_LEADER + " INTEGER, " + KEY_START_TIME + " LONG)");
        } catch (SQLiteException e) {

        }
    }

    public void addCrewMember(CrewMember c) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // KEY_ID is the primary key, so inserting an id already present fails;
        // SQLiteDatabase.insert reports that by returning -1 and leaves the existing row.
        values.put(KEY_ID, c.getId());
        values.put(KEY_NAME, c.name);
        values.put(KEY_LEADER, c.leader);
        // Seconds by integer division, so 5,500 ms is stored as 5.
        values.put(KEY_START_TIME, System.currentTimeMillis()/1000);

        // Inserting Row
        db.insert(CREW_LIST, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Deletes by id through a bound argument; an id with no matching row deletes nothing.
     */
    public void removeCrewMember(CrewMember c ){
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete row
        db.delete(CREW_LIST, KEY_ID + "= ?", new String[]{String.valueOf(c.getId())});

        db.close();
    }

    public void setupCrewList(JSONArray ja){

        SQLiteDatabase db = this.getWritableDatabase();
        try {
                db.execSQL("DROP TABLE " +CREW_LIST);

        } catch (SQLiteException e) {

        }
        try {
        db.execSQL("CREATE TABLE " + CREW_LIST + "("
                + KEY_ID + " TEXT PRIMARY KEY," + KEY_NAME + " TEXT,"
                + KEY_LEADER + " INTEGER, " + KEY_START_TIME + " LONG)");
        } catch (SQLiteException e) {

        }
        // A JSONException from a missing key or a non-object element ends the loop and keeps rows
        // inserted before it; finally closes the connection in both cases.
        try {
            for(int i = 0 ; i < ja.length(); i++){
                ContentValues values = new ContentValues();
                JSONObject a = ja.getJSONObject(i);
                values.put(KEY_ID, a.getString("id"));
                values.put(KEY_NAME, a.getString("name"));
                values.put(KEY_LEADER, a.getInt("leader"));
                // Start time 0 until injectStartTimes writes a real value.
                values.put(KEY_START_TIME, 0);
                // Inserting Row
                db.insert(CREW_LIST, null, values);
            }
        } catch (JSONException e){

        } finally {
            db.close();
        }
    }

    // Getting all crew members
    public ArrayList<CrewMember> getCurrentCrew() {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + CREW_LIST;
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<CrewMember> shopList = new ArrayList<CrewMember>();

        while (cursor.moveToNext()) {
            // Indexes are fetched again on each row but come out the same every time.
            int id = cursor.getColumnIndex(KEY_ID);
            int name = cursor.getColumnIndex(KEY_NAME);
            int start = cursor.getColumnIndex(KEY_START_TIME);
            int leader = cursor.getColumnIndex(KEY_LEADER);
            // Leader is read as a string, so a stored 1 reaches CrewMember as "1"; start time is
            // read as a long.
            CrewMember crew = new CrewMember(cursor.getString(id), cursor.getString(name), cursor.getString(leader), cursor.getLong(start));
            shopList.add(crew);
        }
        cursor.close();
        db.close();
        return shopList;
    }

    public ArrayList<CrewMember> getCrewLeader() {
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches the integer 1 written from the JSON "leader" value.
        String selectQuery = "SELECT * FROM " + CREW_LIST + " WHERE " + KEY_LEADER + " = 1";
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<CrewMember> shopList = new ArrayList<CrewMember>();

        while (cursor.moveToNext()) {
            int id = cursor.getColumnIndex(KEY_ID);
            int name = cursor.getColumnIndex(KEY_NAME);
            int start = cursor.getColumnIndex(KEY_START_TIME);
            int leader = cursor.getColumnIndex(KEY_LEADER);
            CrewMember crew = new CrewMember(cursor.getString(id), cursor.getString(name), cursor.getString(leader), cursor.getLong(start));
            shopList.add(crew);
        }
        cursor.close();
        db.close();
        return shopList;
    }


    // Inject start time
    public String injectStartTimes(Long startTime) {
        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + CREW_LIST;
        Cursor cursor;
        cursor = db.rawQuery(selectQuery, null);
        int idColumn = cursor.getColumnIndex(KEY_ID);


        // Every row receives the same startTime, matched by its own id; with an empty table
        // nothing is updated.
        while (cursor.moveToNext()) {
            //update records
            ContentValues cv = new ContentValues();
            cv.put(KEY_START_TIME, startTime);
            db.update(CREW_LIST, cv, KEY_ID + " = ?", new String[]{String.valueOf(cursor.getString(idColumn))});
        }

        cursor.close();
        db.close();


        // Returns the crewIds field, which this method reads but never changes.
        return crewIds;
    }

}
