/*
 * Opens the SQLite database of viewport positions and, on first use, creates its single table with
 * an _id key, a town id, integer x and y, and a real height.
 */
package ru.pellatec.mapactivity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class ViewPortPositionsHistoryDatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade when it opens an existing database
	 * file.
	 */
	private static final int DATABASE_VERSION = 1;
	
	private static final String DATABASE_NAME = "view_port_positions_history.db";
	
	public static final String VIEW_PORTS_HISTORY_TABLE_NAME = "view_port_position";
	
	ViewPortPositionsHistoryDatabaseHelper(Context context) {
		
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		
		db.execSQL("CREATE TABLE " + VIEW_PORTS_HISTORY_TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY,"
				+ "town_id INTEGER,"
				+ "x INTEGER,"
				+ "y INTEGER,"
				+ "height REAL);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		onCreate(db);
	}
}
