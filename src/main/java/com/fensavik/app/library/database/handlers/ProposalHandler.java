/*
 * Caches a list of proposal JSON objects in the "proposal" table of the shared "lusa" database.
 * Each constructor call and each setupProposalList call drops and recreates the table, so the
 * table holds only the last list passed in. Rows are inserted by the static addProposal through a
 * static connection that the constructor opens, so a constructor call must come first.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProposalHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 4;
    private final String LOG_TAG = ProposalHandler.class.getSimpleName();
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "proposal";
    static SQLiteDatabase db;

    String KEY_ID = "id";
    /**
     * Same column name as KEY_ID. The table defines only this one, filled from the JSON "id".
     */
    private static String KEY_PROPOSAL_ID = "id";
    private static String KEY_NAME = "job_name";
    private static String KEY_CREATED = "proposal_date";
    private static String KEY_JOB_NUMBER = "job_number";

    Context context;

    public ProposalHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        // The connection must be open before setupProposalTable runs, because both the drop and
        // the create execute on this static field.
        db = this.getWritableDatabase();
        setupProposalTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * A missing key makes getString throw, and the catch then skips the insert for that proposal
     * only.
     */
    public static void addProposal(JSONObject proposal){

        ContentValues values = new ContentValues();
        try {
            values.put(KEY_PROPOSAL_ID, proposal.getString("id"));
            values.put(KEY_NAME,  proposal.getString("job_name"));
            values.put(KEY_CREATED,  proposal.getString("proposal_date"));
            values.put(KEY_JOB_NUMBER,  proposal.getString("job_number"));

            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts from an empty table, so rows from earlier calls are gone. An element that is not an
     * object ends the loop, and the rows inserted before it are kept.
     */
    public void setupProposalList(JSONArray proposal){
        setupProposalTable();

        try {
            for (int i = 0; i < proposal.length(); i++) {
                JSONObject jsonObject = proposal.getJSONObject(i);
                addProposal(jsonObject);
            }
        } catch (Exception e){

        }

        Log.v(LOG_TAG, "Setup Workorder initialize");

    }

    public void setupProposalTable(){
        // Because the table is dropped first, the create that follows always builds a fresh, empty
        // table despite "if not exists".
        removeTable();
        String INITIALIZE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" +
                KEY_PROPOSAL_ID + " TEXT, " +
                KEY_NAME + " TEXT, " +
                KEY_CREATED + " TEXT, " +
                KEY_JOB_NUMBER + " TEXT " +
                ")";

        Log.v(LOG_TAG, INITIALIZE_TABLE);

        try {
            db.execSQL(INITIALIZE_TABLE);
            Log.e(LOG_TAG, "created proposal list");
        }catch (SQLiteException e){
            Log.e(LOG_TAG, "error creating proposal list");
        }
    }

    public void removeTable(){
        String INITIALIZE_TABLE = " DROP TABLE IF EXISTS  "+TABLE_NAME + ";";

        Log.v(LOG_TAG, INITIALIZE_TABLE);

        try {
            db.execSQL(INITIALIZE_TABLE);
            Log.e(LOG_TAG, "dropped proposal list");
        }catch (SQLiteException e){
            Log.e(LOG_TAG, "error dropping proposal list");
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "upgrading");
        // Runs inside getWritableDatabase in the constructor, before the table is dropped and
        // recreated anyway.
        db.delete(TABLE_NAME, null, null);
    }

}
