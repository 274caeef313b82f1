/*
 * Stores favourite stations as name and URL pairs in a local SQLite table and reads them back by
 * row id. The constructor only prepares the helper; open() must run before any other method,
 * because every query and change goes through the db field it sets, and close() releases it.
 * Lookups by id return an empty string when no row matches, while getAllFavorites hands the caller
 * a cursor to list and close.
 */
package com.zenvirel.traininfosweden;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class FavoritesDBAdapter {
	/**
	 * The _id name is the row key column that Android's cursor adapters expect.
	 */
	public static final String KEY_ROWID = "_id";
	public static final String KEY_STATION = "station";
    public static final String KEY_URL = "url";
    private static final String DATABASE_NAME = "traininfo";
    private static final String DATABASE_TABLE = "favorites";
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_CREATE =  "create table " + DATABASE_TABLE + " (_id integer primary key autoincrement, "
												+ KEY_STATION + " text not null, "
												+ KEY_URL + " text not null);";

	private DatabaseHelper DBHelper;
    private SQLiteDatabase db;

    public FavoritesDBAdapter(Context context)  {
        DBHelper = new DatabaseHelper(context);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(DATABASE_CREATE);
        }
	
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
        	// Any version change drops the table and recreates it empty, so stored favorites are
        	// lost on upgrade.
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
			onCreate(db);
        }    
    }    
    
    //---opens the database---
    public FavoritesDBAdapter open() throws SQLException  {
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() {
        DBHelper.close();
    }
    
    //---inserts a favorite into the database---
    public long addFavorite(String station, String url) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_STATION, station);
        initialValues.put(KEY_URL, url);
        // Returns the new row id, or -1 if the insert failed.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular favorite---
    public boolean deleteFavorite(long rowId) {
        // True when at least one row with that id was removed; an unknown id gives false.
        return db.delete(DATABASE_TABLE, KEY_ROWID + 
        		"=" + rowId, null) > 0;
    }
    
    //---retrieves the name of the database entry---
    public String getName(long id) {
        Cursor cursor =	db.query(DATABASE_TABLE, new String[]{KEY_STATION}, KEY_ROWID + "=" + id, null, null, null, null);
        String name = "";
        if (cursor.moveToFirst()) {
        	name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    //---retrieves the url of the database entry---
    public String getUrl(long id) {
        Cursor cursor =	db.query(DATABASE_TABLE, new String[]{KEY_URL}, KEY_ROWID + "=" + id, null, null, null, null);
        String url = "";
        if (cursor.moveToFirst()) {
        	url = cursor.getString(0);
        	System.out.println("URL: " + url);
        }
        cursor.close();
        return url;
    }
    
    //---retrieves all the favorites---
    public Cursor getAllFavorites() {
        // Only the id and station columns are returned, sorted by station name; the caller owns
        // the cursor and must close it.
        return db.query(DATABASE_TABLE, new String[]{KEY_ROWID, KEY_STATION}, null, null, null, null, KEY_STATION);
    }
}
