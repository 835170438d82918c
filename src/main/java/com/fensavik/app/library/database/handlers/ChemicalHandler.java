/*
 * Keeps a list of chemicals, each an id and a name, in the chemical table of the SQLite database
 * lusa, and reads that list back sorted by name. The constructor opens a writable handle into a
 * static field and creates the table if it is absent. Reading, dropping and creating the table all
 * use that shared handle. addChemicalItem instead writes through the handle its caller passes in.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.Chemical;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChemicalHandler extends SQLiteOpenHelper {

    //Database version
    private static final int DATABASE_VERSION = 4;

    //Database Name
    private static final String DATABASE_NAME = "lusa";

    //Database Table Name
    private static final String TABLE_NAME = "chemical";

    //Field ID & Name
    private static String KEY_ID = "id";
    private static String KEY_NAME = "name";

    /**
     * Static, so every ChemicalHandler shares the handle opened by whichever instance was
     * constructed last.
     */
    private static SQLiteDatabase db;
    Context context;

    public ChemicalHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
        db = this.getWritableDatabase();
        setupChemicalItemTable();
    }

    /**
     * Left empty because the constructor creates the table; onCreate runs only when the lusa file
     * is first made, and other helpers open that same file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    //Read all chemicals from the chemical table, ordered by name
    public ArrayList<Chemical> ChemicalsFromTable() {

        String selectQuery = "SELECT * FROM chemical order by name";

        // The chemical table must exist here; between resetChemicalItemTable and the next
        // setupChemicalItemTable, this query throws SQLiteException.
        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<Chemical> chemicals = new ArrayList<Chemical>();

        int columnIndexID = cursor.getColumnIndex(KEY_ID);
        int columnIndexName = cursor.getColumnIndex(KEY_NAME);

        // looping through all rows and adding to list
        while (cursor.moveToNext()){
            chemicals.add(new Chemical(cursor.getString(columnIndexID), cursor.getString(columnIndexName)));
        }

        cursor.close();
        return chemicals;
    }

    public void setupChemicalItemList(JSONArray products) {
    }

    private void setupChemicalItemTable() {

        // The autoincrement key is "_id", kept apart from the "id" value that comes from JSON.
        String CHEM_LIST_TABLE = "CREATE TABLE if not exists chemical (_id INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_ID + " TEXT, " +
                KEY_NAME + " TEXT )";
        try {
            db.execSQL(CHEM_LIST_TABLE);
        } catch (SQLiteException e) {
        }
    }

    public void addChemicalItem(JSONObject product, SQLiteDatabase db) {

        //Ensure the table exists
        setupChemicalItemTable();

        //Define all column values
        ContentValues productsList = new ContentValues();

        // A product missing id or name throws before the insert, so that product adds no row and
        // only a stack trace is printed.
        try {
            productsList.put(KEY_ID, product.getString("id"));
            productsList.put(KEY_NAME, product.getString("name"));

            //Insert into the table
            db.insert(TABLE_NAME, null, productsList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void resetChemicalItemTable() {
        try {
            // A plain DROP throws on a missing table, and the catch turns a repeated reset into a
            // no-op.
            db.execSQL("DROP TABLE " + TABLE_NAME);
        } catch (SQLiteException ignore) {
        }
    }
}
