/*
 * Replaces the contents of the chemical table in database lusa with usage records from a JSON
 * array, and reads them back sorted by name. Each record stores id, name, property, propertyname,
 * qty and date as text, beside an autoincrement _id. The constructor opens a writable handle into
 * a static field and creates the table if it is absent. setupChemicalUsageItemList drops and
 * recreates the table, then inserts the array elements in order.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.ChemicalUsage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemicalUsageHandler extends SQLiteOpenHelper {

    Context context;
    //Database version
    private static final int DATABASE_VERSION = 4;

    //Database Name
    private static final String DATABASE_NAME = "lusa";

    //Database Table Name
    private static final String TABLE_NAME = "chemical";

    private static final String KEY_UID = "_id";

    //Field ID & Name
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";
    private static String KEY_PROPERTY = "property";
    private static String KEY_PROPERTY_NAME = "propertyname";
    private static String KEY_QTY = "qty";
    private static String KEY_DATE = "date";

    /**
     * Static and shared by all instances, including the second handler built inside
     * setupChemicalUsageItemList, whose constructor reassigns it.
     */
    private static SQLiteDatabase db;

    public ChemicalUsageHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupChemicalItemTable();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //Read all chemical usages from the chemical table, ordered by name
    public ArrayList<ChemicalUsage> ChemicalUsageFromTable() {

        //Initialize Select Query
        String selectQuery = "SELECT * FROM chemical order by name";

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<ChemicalUsage> usage = new ArrayList<ChemicalUsage>();

        // getColumnIndex returns -1 for any column the current table does not have.
        int columnIndexID = cursor.getColumnIndex(KEY_ID);
        int columnIndexName = cursor.getColumnIndex(KEY_NAME);
        int columnIndexProperty = cursor.getColumnIndex(KEY_PROPERTY);
        int columnIndexPropertyName = cursor.getColumnIndex(KEY_PROPERTY_NAME);
        int columnIndexQty = cursor.getColumnIndex(KEY_QTY);
        int columnIndexDate = cursor.getColumnIndex(KEY_DATE);

        // looping through all rows and adding to list
        while (cursor.moveToNext()){
            usage.add(new ChemicalUsage(cursor.getString(columnIndexID), cursor.getString(columnIndexName),  cursor.getString(columnIndexProperty),  cursor.getString(columnIndexPropertyName),  cursor.getString(columnIndexQty),  cursor.getString(columnIndexDate)));
        }

        cursor.close();
        return usage;
    }

    private void setupChemicalItemTable() {

        // ChemicalHandler uses the same table name and database, and CREATE TABLE if not exists
        // leaves any table it finds unchanged, so the usage columns are certain only after
        // setupChemicalUsageItemList has dropped and recreated the table.
        String CHEM_LIST_TABLE = "CREATE TABLE if not exists chemical (" + KEY_UID + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ID + " TEXT, " +
                KEY_NAME + " TEXT, " + KEY_PROPERTY +  " TEXT, " + KEY_PROPERTY_NAME + " TEXT, " + KEY_QTY + " TEXT, " + KEY_DATE + " TEXT )";
        try {
            db.execSQL(CHEM_LIST_TABLE);
        } catch (SQLiteException e) {
        }
    }

    public void setupChemicalUsageItemList(JSONArray chemicalusages)  {

        // Dropping first makes the following create build the table with every usage column and
        // none of the earlier rows.
        resetChemicalItemTable();
        setupChemicalItemTable();
        SQLiteDatabase db = this.getWritableDatabase();
        ChemicalUsageHandler dbHelper = new ChemicalUsageHandler(context);

        try {
            // An element that is not a JSONObject throws, and the catch ends the loop while
            // keeping rows already inserted; a missing field skips only that element, because
            // addChemicalUsageItem catches its own JSONException.
            for(int i=0; i<chemicalusages.length(); i++) {
                //Get JSONObject from results array
                JSONObject usage = chemicalusages.getJSONObject(i);
                dbHelper.addChemicalUsageItem(usage, db);
            }
        } catch (Exception ignore) {
        } finally {
            db.close();
        }
    }

    private void addChemicalUsageItem(JSONObject product, SQLiteDatabase db) {

        //Define all column values
        ContentValues productsList = new ContentValues();

        // Every field is read with getString, so a numeric qty such as 5 is stored as the text
        // "5".
        try {
            productsList.put(KEY_ID, product.getString("id"));
            productsList.put(KEY_NAME, product.getString("name"));
            productsList.put(KEY_PROPERTY, product.getString("property"));
            productsList.put(KEY_PROPERTY_NAME, product.getString("propertyname"));
            productsList.put(KEY_QTY, product.getString("qty"));
            productsList.put(KEY_DATE, product.getString("date"));

            //Insert into the table
            db.insert(TABLE_NAME, null, productsList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void resetChemicalItemTable() {
        try {
            // A plain DROP throws when the table is missing; ignoring that lets the create that
            // follows build the table either way.
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException ignore) {
        }
    }
}
