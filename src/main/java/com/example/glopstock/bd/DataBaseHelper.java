/*
 * Holds a single SQLite table of queued requests, each a JSON body stored with a type and two ids,
 * so the requests can be sent again later. addRegister queues a row, readAllData returns every row
 * in one cursor, and deleteRow removes one row by its ID. NetworkChangeReciver reads this table by
 * column position.
 */
package com.example.glopstock.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "conexionFallida.bd";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "fallo_conexion";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_PED = "ID_PED";
    private static final String COLUMN_TERM = "ID_TER";

    private Context context;

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order is ID, JSON, TYPE, ID_PED, ID_TER. Readers fetch columns by index 0 to
        // 4, so reordering them here changes what those readers get.
        String query =
                "CREATE TABLE "+TABLE_NAME+" (" +
                        COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_JSON+" TEXT, "+COLUMN_TYPE+" TEXT, "+COLUMN_PED+" TEXT, "+COLUMN_TERM+" TEXT);";
        db.execSQL(query);

    }

    /**
     * The schema is at version 1 and this method is empty. Raising DATABASE_VERSION without code
     * here leaves an existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    public void addRegister(String json, String type, String id_ped, String id_ter){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_JSON,json);
        cv.put(COLUMN_TYPE,type);
        cv.put(COLUMN_PED,id_ped);
        cv.put(COLUMN_TERM,id_ter);

        // insert returns -1 when the row could not be written. The failure is only shown as a
        // toast; the request is not stored anywhere else.
        long result = db.insert(TABLE_NAME,null,cv);
        if(result == -1){
            Toast.makeText(context,"Fallo al introducir en la BD",Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns null only when no database could be opened. The caller owns the cursor and has to
     * close it.
     */
    public Cursor readAllData(){
        String query = " SELECT * FROM "+TABLE_NAME;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = null;
        if (db != null){
            cursor = db.rawQuery(query, null);
        }
        return cursor;
    }
    /**
     * The id arrives as text and is bound to the placeholder. SQLite applies the INTEGER column's
     * affinity to it, so "5" matches the row with ID 5.
     */
    public void deleteRow(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete("fallo_conexion","ID=?",new String[]{id});
    }
}
