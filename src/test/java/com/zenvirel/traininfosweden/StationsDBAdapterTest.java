/*
 * Tests StationsDBAdapter on a real SQLite database under Robolectric. It covers inserting
 * stations and listing them by name, and marking and unmarking favorites by row id. It also covers
 * deleting all stations and opening a version 1 database whose table lacks a favorite column.
 */
package com.zenvirel.traininfosweden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationsDBAdapterTest {

	/**
	 * Reads the KEY_NAMN column of every row and then closes the cursor, so each cursor is used up
	 * by one call. getColumnIndexOrThrow fails the test if that column is missing.
	 */
	static List<String> names(Cursor cursor) {
		List<String> names = new ArrayList<String>();
		while (cursor.moveToNext()) {
			names.add(cursor.getString(cursor.getColumnIndexOrThrow(StationsDBAdapter.KEY_NAMN)));
		}
		cursor.close();
		return names;
	}

	@Test
	public void keepsStationsAndTheirFavoriteMarks() {
		StationsDBAdapter db = new StationsDBAdapter(RuntimeEnvironment.getApplication()).open();
		long uppsala = db.insertStation("Uppsala C", "u", "17.6389", "59.8586");
		db.insertStation("Arlanda C", "a", "17.9237", "59.6497");
		// Names come back sorted, Arlanda C before Uppsala C, although they were inserted in the
		// other order.
		assertEquals(Arrays.asList("Arlanda C", "Uppsala C"), names(db.getAllStations()));
		assertEquals(Arrays.asList(), names(db.getAllFavoriteStations()));

		// setFavorite takes the row id as a string and reports whether it matched a row; no row
		// has id 999, so that call gives false.
		assertTrue(db.setFavorite(String.valueOf(uppsala)));
		assertFalse(db.setFavorite("999"));
		assertEquals(Arrays.asList("Uppsala C"), names(db.getAllFavoriteStations()));
		assertTrue(db.removeFavorite(String.valueOf(uppsala)));
		assertEquals(Arrays.asList(), names(db.getAllFavoriteStations()));

		assertTrue(db.deleteAllStations());
		// The second delete finds nothing left and must report false.
		assertFalse(db.deleteAllStations());
		assertEquals(Arrays.asList(), names(db.getAllStations()));
		db.close();
	}

	@Test
	public void upgradeFromVersion1RebuildsTheStationsTable() {
		Context context = RuntimeEnvironment.getApplication();
		// Builds a version 1 stations table under the database name traininfo before the adapter
		// runs, so open must upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("traininfo"), null);
		old.execSQL("create table stations (_id integer primary key autoincrement, namn text not null, "
				+ "url text not null, lon text not null, lat text not null)");
		old.setVersion(1);
		old.close();

		StationsDBAdapter db = new StationsDBAdapter(context).open();
		// Setting and reading back a favorite works only if the upgrade rebuilt the table with the
		// favorite mark.
		db.setFavorite(String.valueOf(db.insertStation("Märsta", "m", "17.8547", "59.6206")));
		assertEquals(Arrays.asList("Märsta"), names(db.getAllFavoriteStations()));
		db.close();
	}
}
