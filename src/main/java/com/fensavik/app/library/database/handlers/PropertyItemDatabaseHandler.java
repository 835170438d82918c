/*
 * Stores property details, with contact and contract fields, in the "propertyitem" table of the
 * shared "lusa" database and returns one of them as a PropertyItem. addProperty appends a row on
 * each call without clearing the table, while resetTable empties it by dropping and recreating it.
 * onCreate uses "if not exists", so it can run both when the database is created and on every open
 * through onOpen. Each method opens and closes its own connection.
 */
package com.fensavik.app.library.database.handlers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavik.app.library.database.models.PropertyItem;

/**
 * Writes to table "propertyitem" in "lusa", apart from the route-property handler's "propertyinfo".
 */
public class PropertyItemDatabaseHandler extends SQLiteOpenHelper {

    Context context;
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "lusa";
    private static final String TABLE_NAME = "propertyitem";
    private static final String KEY_ID = "id";
    private static final String KEY_PROPERTY_ID = "property_id";
    private static final String KEY_PROPERTY_NAME = "property_name";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_CSZ = "csz";
    private static final String KEY_CONTACT_NAME = "contact_name";
    private static final String KEY_CONTACT_PHONE = "phone";
    private static final String KEY_CONTACT_EMAIL = "email";
    private static final String KEY_MONTHLY_CONTRACT_AMOUNT = "monthly_contract_amount";
    private static final String KEY_CONTRACT_LENGTH = "contract_length";

    public PropertyItemDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column positions fix the cursor indexes in getProperty, so adding or reordering a
        // column here shifts them. "if not exists" makes the repeated calls from onOpen and
        // resetTable do nothing once the table exists.
        String CREATE_PROPERTY_INFO_TABLE = "CREATE TABLE if not exists " + TABLE_NAME + "(" +
                KEY_ID + " TEXT," +
                KEY_PROPERTY_ID + " TEXT," +
                KEY_PROPERTY_NAME + " TEXT," +
                KEY_ADDRESS + " TEXT," +
                KEY_CSZ + " TEXT," +
                KEY_CONTACT_NAME + " TEXT," +
                KEY_CONTACT_PHONE + " TEXT," +
                KEY_CONTACT_EMAIL + " TEXT," +
                KEY_MONTHLY_CONTRACT_AMOUNT + " TEXT, " +
                KEY_CONTRACT_LENGTH + " TEXT)";

        db.execSQL(CREATE_PROPERTY_INFO_TABLE);
    }

    // Another handler may have created the shared database, so the table is made here if missing
    @Override
    public void onOpen(SQLiteDatabase db) {
        onCreate(db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        // Create tables again
        onCreate(db);
    }

    /**
     * The drop and the recreate run on one connection, which is then closed. The next open runs
     * onOpen again, which leaves the fresh table as it is because of "if not exists".
     */
    public void resetTable(){
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
        database.close();
    }

    /**
     * Rows accumulate, because the table is never cleared here and the id column is left null, so
     * the same property can be stored twice.
     */
    public void addProperty(PropertyItem property) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the nine data columns are filled, and a null field in the PropertyItem is stored as
        // SQL NULL.
        values.put(KEY_PROPERTY_ID, property.propertyId);
        values.put(KEY_PROPERTY_NAME, property.propertyName);
        values.put(KEY_ADDRESS, property.address);
        values.put(KEY_CSZ, property.csz);
        values.put(KEY_CONTACT_NAME, property.contactName);
        values.put(KEY_CONTACT_PHONE, property.contactPhone);
        values.put(KEY_CONTACT_EMAIL, property.contactEmail);
        values.put(KEY_MONTHLY_CONTRACT_AMOUNT, property.monthly_contract_amount);
        values.put(KEY_CONTRACT_LENGTH, property.contract_length);


        // Inserting Row
        db.insert(TABLE_NAME, null, values);
        db.close(); // Closing database connection
    }



    /**
     * When more than one row is stored, the result is whichever row the unordered SELECT returns
     * first; with no rows, null is returned.
     */
    public PropertyItem getProperty() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        PropertyItem property = null;
        if(cursor.getCount() > 0) {
            // Index 0 is the unset id column, so the constructor receives property_id, name,
            // address, csz, contact name, phone, email, monthly amount and contract_length.
            property = new PropertyItem(cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9));
        }

        cursor.close();
        db.close();
        return property;
    }
}
