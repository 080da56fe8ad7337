/*
 * Defines the SQLite file that ManagerOfUpdatableData caches into and creates its two tables when
 * the database is first opened.
 */
package ru.pellatec.indexscreen.notifications.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class UpdatableDataDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "updatable_data.db";
    /**
     * onUpgrade does nothing, so raising this number changes no schema on its own.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String TOWNS_VERSIONS_TABLE_NAME = "towns_versions_data";
    public static final String APPLICATION_VERSION_TABLE_NAME = "application_version_data";

    public UpdatableDataDatabaseHelper(Context context) {
	super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
	// The town id column has no unique constraint; one row per town holds only because each update
	// deletes all rows before inserting.
	db.execSQL("CREATE TABLE " + TOWNS_VERSIONS_TABLE_NAME + " (" + TownsVersionColumns._ID
		+ " INTEGER PRIMARY KEY," + TownsVersionColumns.TOWN_ID + " INTEGER," + TownsVersionColumns.TOWN_VERSION
		+ " TEXT" + ");");
	// The version is stored as text, so parsing it is left to the reader.
	db.execSQL("CREATE TABLE " + APPLICATION_VERSION_TABLE_NAME + " (" + ApplicationVersionColumns._ID
		+ " INTEGER PRIMARY KEY," + ApplicationVersionColumns.APPLICATION_VERSION + " TEXT" + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
