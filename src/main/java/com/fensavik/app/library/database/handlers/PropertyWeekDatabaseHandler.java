/*
 * Caches work order JSON objects, one row each, in the "propertyweek" table of the shared "lusa"
 * database. The constructor opens a writable connection into a static field and creates the table
 * if it is missing. setupPropertyWeekList then passes each array element to the static
 * addWeekItem, which inserts through that same static connection. Because the field is static, all
 * instances and the static method share the connection opened most recently, and a constructor
 * call must run before addWeekItem is used.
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

public class PropertyWeekDatabaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 4;
    private final String LOG_TAG = PropertyWeekDatabaseHandler.class.getSimpleName();
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "propertyweek";
    /**
     * Each constructor call sets this field, so a later instance replaces the connection used by
     * earlier ones and by addWeekItem.
     */
    static SQLiteDatabase db;

    String KEY_ID = "id";
    private static String KEY_UUID = "uuid";
    private static String KEY_WORKORDER_ID = "workorderid";
    private static String KEY_NAME = "name";
    private static String KEY_COMMENT = "comment";
    private static String KEY_CREATED = "created";
    private static String KEY_CREATED_BY = "created_by";
    private static String KEY_CREATED_BY_NAME = "created_by_name";
    private static String KEY_PROPERTY_ID = "property_id";
    private static String KEY_PROPERTY_NAME = "property_name";
    private static String KEY_STATUS = "status";
    private static String KEY_CREWID = "crewid";
    private static String KEY_DUE_DATE = "due_date";
    private static String KEY_ASSIGNED_TO = "assigned_to";
    private static String KEY_ASSIGNED_TO_NAME = "assigned_to_name";
    private static String KEY_SPANISH = "spanish";
    private static String KEY_ES_NAME = "esname";
    private static String KEY_ES_COMMENT = "escomment";
    private static String KEY_ADDRESS = "address";
    private static String KEY_CSZ = "csz";

    Context context;

    public PropertyWeekDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;

        // The connection must be open before setupPropertyWeekTable runs, because that method
        // executes its statement on this field. getWritableDatabase also runs onUpgrade first when
        // the stored version is older.
        this.db = this.getWritableDatabase();
        setupPropertyWeekTable();
    }

    /**
     * Every key is read with getString, which throws for a missing key. The catch then skips the
     * insert, so an object missing any one of the nineteen keys adds no row at all.
     */
    public static void addWeekItem(JSONObject workorder){

        ContentValues values = new ContentValues();
        try {
            values.put(KEY_WORKORDER_ID, workorder.getString("id"));
            values.put(KEY_NAME,  workorder.getString("name"));
            values.put(KEY_CREATED,  workorder.getString("created"));
            values.put(KEY_CREATED_BY,  workorder.getString("created_by"));
            values.put(KEY_CREATED_BY_NAME,  workorder.getString("created_by_name"));
            values.put(KEY_STATUS,  workorder.getString("status"));
            values.put(KEY_PROPERTY_ID, workorder.getString("property_id"));
            values.put(KEY_PROPERTY_NAME,  workorder.getString("property_name"));
            values.put(KEY_COMMENT, workorder.getString("comment"));
            values.put(KEY_CREWID, workorder.getString("crewid"));
            values.put(KEY_ASSIGNED_TO, workorder.getString("assigned_to"));
            values.put(KEY_ASSIGNED_TO_NAME, workorder.getString("assigned_to_name"));
            values.put(KEY_UUID, workorder.getString("uuid"));
            values.put(KEY_DUE_DATE, workorder.getString("due_date"));
            values.put(KEY_SPANISH, workorder.getString("spanish"));
            values.put(KEY_ES_NAME, workorder.getString("esname"));
            values.put(KEY_ES_COMMENT, workorder.getString("escomment"));
            values.put(KEY_ADDRESS, workorder.getString("address"));
            values.put(KEY_CSZ, workorder.getString("csz"));

            db.insert(TABLE_NAME, null, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * The table is not emptied first, so calling this twice with the same array stores every work
     * order twice, each row with its own autoincrement id. If an element is not an object,
     * getJSONObject throws, the loop ends there, and the rows inserted before it stay.
     */
    public void setupPropertyWeekList(JSONArray workorders){
        setupPropertyWeekTable();

        try {
            for (int i = 0; i < workorders.length(); i++) {
                JSONObject jsonObject = workorders.getJSONObject(i);
                addWeekItem(jsonObject);
            }
        } catch (Exception e){

        }

        Log.v(LOG_TAG, "Setup Workorder initialize");

    }

    public void setupPropertyWeekTable(){

        // id is the only column addWeekItem does not fill. SQLite assigns it, and AUTOINCREMENT
        // keeps ids from being reused after rows are deleted.
        String INITIALIZE_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_WORKORDER_ID + " TEXT, " +
                KEY_NAME + " TEXT, " +
                KEY_CREATED + " TEXT, " +
                KEY_CREATED_BY + " TEXT, " +
                KEY_CREATED_BY_NAME + " TEXT, " +
                KEY_STATUS + " TEXT, " +
                KEY_PROPERTY_ID + " TEXT, " +
                KEY_PROPERTY_NAME + " TEXT, " +
                KEY_COMMENT + " TEXT, " +
                KEY_CREWID + " TEXT, " +
                KEY_ASSIGNED_TO + " TEXT, " +
                KEY_ASSIGNED_TO_NAME + " TEXT, " +
                KEY_UUID + " TEXT, " +
                KEY_DUE_DATE + " TEXT, " +
                KEY_SPANISH + " TEXT, " +
                KEY_ES_NAME + " TEXT, " +
                KEY_ES_COMMENT + " TEXT, " +
                KEY_ADDRESS + " TEXT, " +
                KEY_CSZ + " TEXT " +
                ")";

        Log.v(LOG_TAG, INITIALIZE_TABLE);

        // An SQLiteException here is logged and not rethrown, so the constructor still completes.
        try {
            db.execSQL(INITIALIZE_TABLE);
            Log.e(LOG_TAG, "created workorder list");
        }catch (SQLiteException e){
            Log.e(LOG_TAG, "error creating workorder list");
        }
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.v(LOG_TAG, "upgrading");
        // An upgrade deletes only the rows; the table and its columns are kept, so a change to the
        // column list takes effect only where the table does not exist yet.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Left empty because the constructor creates the table, which works even when another handler
     * created the "lusa" file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }
}
