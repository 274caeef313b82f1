/*
 * Stores railway stations in one SQLite table and lets the app list them, mark or unmark favorites
 * and wipe them. The constructor only builds the helper. open() must run before any query, insert,
 * update or delete, because db stays null until then. DatabaseHelper creates the table on first
 * use, and drops and recreates it when the stored schema version is lower than 2.
 */
package com.zenvirel.traininfosweden;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class StationsDBAdapter {
	
	/**
	 * Column names used by the queries; they must match the names written out in DATABASE_CREATE.
	 */
	public static final String KEY_NAMN = "namn";
	public static final String KEY_URL = "url";
	public static final String KEY_LON = "lon";
	public static final String KEY_LAT = "lat";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FAVORITE = "favorite";
	
    private static final String TAG = "DBAdapter";
    
    private static final String DATABASE_NAME = "traininfo";
    private static final String DATABASE_TABLE = "stations";
    /**
     * Raising this number makes onUpgrade run on existing installs, which erases all saved
     * stations and favorites.
     */
    private static final int DATABASE_VERSION = 2;
    
    private static final String DATABASE_CREATE =
            "create table stations (_id integer primary key autoincrement, "
            + "namn text not null, url text not null, lon text not null, lat text not null, favorite integer);";
    
    private final Context context; 
    
    private DatabaseHelper mDBHelper;
    private SQLiteDatabase db;
    
    public StationsDBAdapter(Context ctx) 
    {
        this.context = ctx;
        mDBHelper = new DatabaseHelper(context);
    }
    
        
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
        	// A failed create is printed to standard output and rethrown, so open() fails.
        	try {
        		db.execSQL(DATABASE_CREATE);
            } catch (SQLException e) {
            	System.out.println("Failed to create database.");
            	throw e;
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // The drop has to come first because the plain create table statement fails if the
            // table already exists.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }    
    
	//---opens the database---
    public StationsDBAdapter open() throws SQLException 
    {
        // The first call creates the file and table through onCreate, or upgrades them. It returns
        // this so calls can be chained, as in new StationsDBAdapter(ctx).open().
        db = mDBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        mDBHelper.close();
    }
    
    //---insert a station into the database---
    public long insertStation(String namn, String url, String lon, String lat) 
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAMN, namn);
        initialValues.put(KEY_URL, url);
        initialValues.put(KEY_LON, lon);
        initialValues.put(KEY_LAT, lat);
        // New stations start as non-favorites. insert returns the new row id, or -1 if the insert
        // fails.
        initialValues.put(KEY_FAVORITE, 0);
        return db.insert(DATABASE_TABLE, null, initialValues);
    }   
    
    //---deletes all stations---
    public boolean deleteAllStations() 
    {
        // An empty where clause deletes every row. The result is false when the table was already
        // empty.
        int doneDelete = db.delete(DATABASE_TABLE, "" , null);
        if (doneDelete > 0)
            return true;   
        return false;
    }
    
    //---retrieves all the stations---
    public Cursor getAllStations() 
    {
        // Rows come back sorted by name in ascending order, and the favorite column is not
        // included.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_NAMN, 
                KEY_URL,
                KEY_LON,
                KEY_LAT}, 
                null, 
                null, 
                null, 
                null, 
                KEY_NAMN);
    }

    
    //---retrieves all the favorite stations---
    public Cursor getAllFavoriteStations() 
    {
        // Only rows whose flag is exactly 1 match. The columns are id, name, url and lon.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_NAMN, 
                KEY_URL,
                KEY_LON}, 
                "favorite=1",
                null, 
                null, 
                null, 
                KEY_NAMN);
    }
    
    
    //---marks a station as favorite---
    public boolean setFavorite(String rowId)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_FAVORITE, 1);
        // rowId is bound as an argument, not pasted into the SQL. _id is the primary key, so at
        // most one row changes, and an unknown id gives false.
        int rowsUpdated = db.update(DATABASE_TABLE, args, KEY_ROWID + "=?", new String[] {rowId});
        if (rowsUpdated>0)
        {
        	return true;
        }
        return false;
    }
    

    //---unmarks a station as favorite---
    public boolean removeFavorite(String rowId)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_FAVORITE, 0);
        // Same lookup as setFavorite. A matching row that is already 0 still counts as updated.
        int rowsUpdated = db.update(DATABASE_TABLE, args, KEY_ROWID + "=?", new String[] {rowId});
        if (rowsUpdated>0)
        {
        	return true;
        }
        return false;
    }
}
