package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.fensavik.app.library.database.models.CrewData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps crews in table "crews" within the shared "lusa" database, created by the constructor.
 */
public class CrewDatabaseHandler extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 4;

    //Database Name
    private static final String DATABASE_NAME = "lusa";

    //Database Table Name
    private static final String TABLE_NAME = "crews";

    //Auto-incremented column
    private static final String KEY_ID = "_id";

    //Field ID & Name
    private static String KEY_CREW_ID = "crewid";
    private static String KEY_CREW_NAME = "name";
    private static String KEY_LEADER_NAME = "leadername";

    Context context;
    SQLiteDatabase db;

    private final String LOG_TAG;


    public CrewDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        LOG_TAG = "CrewDatabaseHandler";
        this.context = context;
        // This instance handle is kept open for setupCrewList, addCrew and the reads.
        db = this.getWritableDatabase();
        setupCrewTable();
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //Loop JSON Array and populate database
    public void setupCrewList(JSONArray crews) {

        // Creates the table if it is missing; existing rows stay, so loading twice duplicates
        // crews.
        setupCrewTable();

        SQLiteDatabase db = this.getWritableDatabase();
        try {
            for(int i=0; i<crews.length(); i++) {

                //Get JSONObject from results array
                JSONObject crew = crews.getJSONObject(i);
                addCrew(crew, db);
            }
        } catch (Exception ignore) {
        }
        Log.v(LOG_TAG, "Setup Staff initialize");
    }

    //Populate Database
    private static void addCrew(JSONObject crew, SQLiteDatabase db) {

        //Define all column values
        ContentValues crewItems = new ContentValues();

            /*
                Get values from JSON Object
             */
        try {
            //Fill Column Values
            crewItems.put(KEY_CREW_ID, crew.getString("id"));
            crewItems.put(KEY_CREW_NAME, crew.getString("name"));
            crewItems.put(KEY_LEADER_NAME, crew.getString("leadername"));

            //Insert into the table
            db.insert(TABLE_NAME, null, crewItems);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes through the instance handle, which is never closed here.
     */
    public void addCrew(CrewData crew) {

        //Define all column values
        ContentValues crewItems = new ContentValues();

        //Fill Column Values
        crewItems.put(KEY_CREW_ID, crew.getId());
        crewItems.put(KEY_CREW_NAME, crew.getName());
        crewItems.put(KEY_LEADER_NAME, crew.getLeaderName());

        //Insert into the table
        db.insert(TABLE_NAME, null, crewItems);
    }

    //Read all crews from the crews table, ordered by name
    public ArrayList<CrewData> crewListFromTable() {

        //Initialize Select Query
        String selectQuery = "SELECT * FROM crews order by name";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<CrewData> crews = new ArrayList<CrewData>();

        int columnIndexID = cursor.getColumnIndex(KEY_CREW_ID);
        int columnIndexName = cursor.getColumnIndex(KEY_CREW_NAME);
        int columnIndexLeaderName = cursor.getColumnIndex(KEY_LEADER_NAME);


        // looping through all rows and adding to list
        while (cursor.moveToNext()){
            crews.add(new CrewData(cursor.getString(columnIndexID), cursor.getString(columnIndexName), cursor.getString(columnIndexLeaderName)));
        }

        cursor.close();
        return crews;
    }

    /**
     * If the drop fails the table is not rebuilt, since the catch covers both steps.
     */
    public void resetCrewTable() {
        try {
            db.execSQL("DROP TABLE " + TABLE_NAME);
            setupCrewTable();
        } catch (SQLiteException ignore) {
        }
    }

    //Initialize the database table
    private void setupCrewTable() {

        String CREW_DATABASE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CREW_ID +
                " TEXT, " + KEY_CREW_NAME +  " TEXT, " + KEY_LEADER_NAME + " TEXT)";
        try {
            db.execSQL(CREW_DATABASE_TABLE);
        } catch (SQLiteException ignore) {
        }
    }
}
