/*
 * Keeps a local SQLite copy of work orders that arrive as JSON. The constructor opens the writable
 * database into a static field and creates the workorder table if it is absent. A handler must
 * therefore be constructed before the static addWorkorder is used. setupWorkorderList walks a JSON
 * array and hands each object to addWorkorder, which copies 23 named string fields into one row. A
 * change of schema version clears the table's rows in onUpgrade.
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

public class WorkorderHandler extends SQLiteOpenHelper {
	private final String LOG_TAG = "WorkorderHandler";
	// Database Version
	private static final int DATABASE_VERSION = 4; 
	// Database Name
    private static final String DATABASE_NAME = "lusa";
    // Workorder table name
    private static final String TABLE_NAME = "workorder";
    Context context;
	/**
	 * Static, so all handler instances and the static addWorkorder share the connection opened by
	 * the most recently constructed handler; it is null until the first construction.
	 */
	static SQLiteDatabase db;
	
    /**
     * Name of the autoincrement primary key; the server's own id goes into workorderid instead.
     */
    String KEY_ID = "id";
    private static String KEY_WORKORDER_ID = "workorderid";
    private static String KEY_NAME = "name"; 
    private static String KEY_CREATED = "created"; 
	private static String KEY_CREATED_BY = "created_by"; 
	private static String KEY_CREATED_BY_NAME = "created_by_name"; 
	private static String KEY_STATUS = "status"; 
	private static String KEY_PROPERTY_ID = "property_id"; 
	private static String KEY_PROPERTY_NAME = "property_name"; 
	private static String KEY_COMMENT = "comment"; 
	private static String KEY_CREWID = "crewid"; 
	private static String KEY_ASSIGNED_TO = "assigned_to"; 
	private static String KEY_ASSIGNED_TO_NAME = "assigned_to_name"; 
	private static String KEY_UUID = "uuid"; 
	private static String KEY_DUE_DATE = "due_date"; 
	private static String KEY_SPANISH = "spanish"; 
	private static String KEY_ES_NAME = "esname"; 
	private static String KEY_ES_COMMENT = "escomment"; 
	private static String KEY_ADDRESS = "address"; 
	private static String KEY_CSZ = "csz"; 
	private static String KEY_BILLING_AMOUNT = "billing_amount";
	private static String KEY_BILLING_NOTES = "billing_notes";
	private static String KEY_DATE_APPROVED = "date_approved";
	private static String KEY_BILL_IMMEDIATE = "bill_immediate";
	
	public WorkorderHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		// getWritableDatabase first runs onCreate or onUpgrade when the database file is new or at
		// an older version, before the table setup below.
		db = this.getWritableDatabase();
		// The table is created here rather than in onCreate, so it is also added to an existing
		// database file that lacks it.
		setupWorkorderTable();
	}
	
	// The table is created in setupWorkorderTable()
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Each getString throws JSONException when its key is absent, so one missing field skips the
	 * insert for the whole object; numbers in the JSON are stored in their text form. Nothing is
	 * returned, and a failed insert is not reported to the caller.
	 */
	public static void addWorkorder(JSONObject in) {
		ContentValues values = null;
		values = new ContentValues();
		try {
			values.put(KEY_WORKORDER_ID, in.getString("id"));
			values.put(KEY_NAME, in.getString("name"));
			values.put(KEY_CREATED, in.getString("created"));
			values.put(KEY_CREATED_BY, in.getString("created_by"));
			values.put(KEY_CREATED_BY_NAME, in.getString("created_by_name"));
			values.put(KEY_STATUS, in.getString("status"));
			values.put(KEY_PROPERTY_ID, in.getString("property_id"));
			values.put(KEY_PROPERTY_NAME, in.getString("property_name"));
			values.put(KEY_COMMENT, in.getString("comment"));
			values.put(KEY_CREWID, in.getString("crewid"));
			values.put(KEY_ASSIGNED_TO, in.getString("assigned_to"));
			values.put(KEY_ASSIGNED_TO_NAME, in.getString("assigned_to_name"));
			values.put(KEY_UUID, in.getString("uuid"));
			values.put(KEY_DUE_DATE, in.getString("due_date"));
			values.put(KEY_SPANISH, in.getString("spanish"));
			values.put(KEY_ES_NAME, in.getString("esname"));
			values.put(KEY_ES_COMMENT, in.getString("escomment"));
			values.put(KEY_ADDRESS, in.getString("address"));
			values.put(KEY_CSZ, in.getString("csz"));
			values.put(KEY_BILLING_AMOUNT, in.getString("billing_amount"));
			values.put(KEY_BILLING_NOTES, in.getString("billing_notes"));
			values.put(KEY_DATE_APPROVED, in.getString("date_approved"));
			values.put(KEY_BILL_IMMEDIATE, in.getString("bill_immediate"));
			// Nothing makes workorderid unique, so adding the same work order twice gives two rows
			// with different id values.
			db.insert(TABLE_NAME, null, values);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Objects are inserted in array order, and the first exception silently stops the loop:
	 * earlier rows stay inserted and later ones are skipped. Existing rows are kept, so calling
	 * this twice with the same array duplicates them.
	 */
	public void setupWorkorderList(JSONArray in) {
		int i = 0;
		setupWorkorderTable();
		try {
			while (i < in.length()) {
				addWorkorder(in.getJSONObject(i));
				i++;
			}
		} catch (Exception ee) {
		} finally {
		}
		Log.v(LOG_TAG, "Setup Workorder initialize");
	}
	
	// Setup Workorder table
		public void setupWorkorderTable() {

			// With "if not exists", a table already on the device is left untouched, so a column
			// added to this statement does not reach an existing table.
			String CREATE_WORKORDER_TABLE = "CREATE TABLE if not exists "
					+ TABLE_NAME + "(" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_WORKORDER_ID
					+ " TEXT, " + KEY_NAME + " TEXT, " + KEY_CREATED 
					+ " TEXT, " + KEY_CREATED_BY + " TEXT, " + KEY_CREATED_BY_NAME 
					+ " TEXT, " + KEY_STATUS + " TEXT, " + KEY_PROPERTY_ID 
					+ " TEXT, " + KEY_PROPERTY_NAME + " TEXT, " + KEY_COMMENT 
					+ " TEXT, " + KEY_CREWID + " TEXT, " +  KEY_ASSIGNED_TO 
					+ " TEXT, " + KEY_ASSIGNED_TO_NAME + " TEXT, " + KEY_UUID 
					+ " TEXT, " + KEY_DUE_DATE + " TEXT, " + KEY_SPANISH 
					+ " TEXT, " + KEY_ES_NAME + " TEXT, " + KEY_ES_COMMENT 
					+ " TEXT, " + KEY_ADDRESS + " TEXT, " + KEY_CSZ 
					+ " TEXT, " + KEY_BILLING_AMOUNT + " TEXT, "+ KEY_BILLING_NOTES 
					+ " TEXT, " + KEY_DATE_APPROVED + " TEXT, " + KEY_BILL_IMMEDIATE 
					+ " TEXT )";
			Log.v(LOG_TAG, CREATE_WORKORDER_TABLE);

			// A failure is only logged, not thrown to the caller.
			try {
				db.execSQL(CREATE_WORKORDER_TABLE);
				Log.e(LOG_TAG, "created workorder list");
			} catch (SQLiteException e) {
				Log.e(LOG_TAG, "error creating workorder list");
			}

		}
	
	// Upgrade database when version is changed.
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.v(LOG_TAG, "upgrading");
			// Deletes every row but keeps the table and its columns; this uses the db passed in,
			// not the static field.
			db.delete(TABLE_NAME, null, null);
		}

}
