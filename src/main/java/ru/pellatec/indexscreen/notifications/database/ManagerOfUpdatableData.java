/*
 * Caches data from the server in a local SQLite database: the latest version of each downloadable
 * town and the latest app version. update fetches both through the receivers and replaces the
 * stored rows. The two query methods answer from the cache alone, so they return whatever the last
 * successful update stored. All public methods are synchronized on the class, so a read never
 * interleaves with a refresh.
 */
package ru.pellatec.indexscreen.notifications.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ru.pellatec.ApplicationVersionReceiver;
import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.sqlite.AndroidSQLiteDatabaseWrapperImpl;
import ru.pellatec.sqlite.DatabaseCursorTask;
import ru.pellatec.sqlite.DatabaseGettingTask;
import ru.pellatec.system.AndroidSQLiteDatabaseWrapper;
import ru.pellatec.towns.DownloadableTownsReceiver;
import ru.pellatec.towns.TownUpdateData;

public final class ManagerOfUpdatableData {

    private static final ApplicationVersionReceiver applicationVersionReceiver = new ApplicationVersionReceiver();
    private static final DownloadableTownsReceiver downloadableTownsReceiver = new DownloadableTownsReceiver();

    /**
     * Built during class initialization with the application context, so Mobile4geo must have its
     * context before this class is first used.
     */
    private static final AndroidSQLiteDatabaseWrapper databaseWrapper = new AndroidSQLiteDatabaseWrapperImpl(
	    new UpdatableDataDatabaseHelper(Mobile4geo.getAppContext()));

    private ManagerOfUpdatableData() {
    }

    /**
     * Towns are fetched first, and a failure there skips the app version fetch. The result is true
     * only when both were stored, yet the towns table may already be replaced when the app version
     * fetch fails.
     */
    public synchronized static boolean update() {
	Context appContext = Mobile4geo.getAppContext();
	boolean townsDataUpdated = updateTownsData(appContext);
	if (!townsDataUpdated) {
	    return false;
	}
	boolean applicatioDataUpdated = updateApplicationData(appContext);
	return applicatioDataUpdated;
    }

    private static boolean updateTownsData(Context appContext) {
	Collection<TownUpdateData> downloadableTowns;
	try {
	    // An empty exclusion list asks for every downloadable town.
	    downloadableTowns = downloadableTownsReceiver.getDownloadableTownsWithout(Collections
		    .<TownDescriptor> emptyList());
	} catch (HttpException e) {
	    return false;
	}
	final List<ContentValues> contentValues = new ArrayList<ContentValues>(downloadableTowns.size());
	for (TownUpdateData townUpdateData : downloadableTowns) {
	    ContentValues cv = new ContentValues();
	    cv.put(TownsVersionColumns.TOWN_ID, townUpdateData.getTownDescriptor().getTownId());
	    cv.put(TownsVersionColumns.TOWN_VERSION, townUpdateData.getUpdateVersion());
	    contentValues.add(cv);
	}
	databaseWrapper.execute(UpdatableDataDatabaseHelper.TOWNS_VERSIONS_TABLE_NAME, new DatabaseCursorTask() {
	    @Override
	    public void work(SQLiteDatabase database, Cursor cursor) {
		// Delete then insert, so the table holds exactly the last fetched list; an empty list
		// leaves it empty.
		database.delete(UpdatableDataDatabaseHelper.TOWNS_VERSIONS_TABLE_NAME, null, null);
		for (ContentValues cv : contentValues) {
		    database.insert(UpdatableDataDatabaseHelper.TOWNS_VERSIONS_TABLE_NAME, null, cv);
		}
	    }
	});
	return true;
    }

    private static boolean updateApplicationData(Context appContext) {
	String remoteApplicationVersion = applicationVersionReceiver.getRemoteApplicationVersion(appContext);
	// A null version means nothing was received; the stored row stays and false is returned.
	if (remoteApplicationVersion != null) {
	    final ContentValues cv = new ContentValues();
	    cv.put(ApplicationVersionColumns.APPLICATION_VERSION, remoteApplicationVersion);
	    databaseWrapper.execute(UpdatableDataDatabaseHelper.APPLICATION_VERSION_TABLE_NAME, new DatabaseCursorTask() {
		@Override
		public void work(SQLiteDatabase database, Cursor cursor) {
		    // Clearing first keeps at most one row, which getRemoteApplicationVersion reads as the
		    // first row.
		    database.delete(UpdatableDataDatabaseHelper.APPLICATION_VERSION_TABLE_NAME, null, null);
		    database.insert(UpdatableDataDatabaseHelper.APPLICATION_VERSION_TABLE_NAME, null, cv);
		}
	    });
	    return true;
	}
	return false;
    }

    /**
     * Returns true at the first cached row whose town id matches a given town while its version
     * string differs. For example, cached town 5 at "3" and installed town 5 at "2" give true.
     * Cached towns not in the collection are ignored, and an empty cache or an empty collection
     * gives false.
     */
    public synchronized static boolean isUpdateForAnyOfTownsAvailable(final Collection<TownDescriptor> towns) {
	return databaseWrapper.execute(UpdatableDataDatabaseHelper.TOWNS_VERSIONS_TABLE_NAME,
		new DatabaseGettingTask<Boolean>() {
		    @Override
		    public Boolean work(Cursor cursor) {
			int townIdColumnIndex = cursor.getColumnIndex(TownsVersionColumns.TOWN_ID);
			int townVersionColumnIndex = cursor.getColumnIndex(TownsVersionColumns.TOWN_VERSION);
			while (cursor.moveToNext()) {
			    Long townId = cursor.getLong(townIdColumnIndex);
			    String townVersion = cursor.getString(townVersionColumnIndex);
			    for (TownDescriptor evaluatedTown : towns) {
				if (evaluatedTown.getTownId() == townId && !evaluatedTown.getVersion().equals(townVersion)) {
				    return true;
				}
			    }
			}
			return false;
		    }
		});
    }

    /**
     * Returns the version in the first cached row, or null when no app version has been stored
     * yet.
     */
    public synchronized static String getRemoteApplicationVersion() {
	return databaseWrapper.execute(UpdatableDataDatabaseHelper.APPLICATION_VERSION_TABLE_NAME,
		new DatabaseGettingTask<String>() {
		    @Override
		    public String work(Cursor cursor) {
			int columnIndex = cursor.getColumnIndex(ApplicationVersionColumns.APPLICATION_VERSION);
			if (cursor.moveToNext()) {
			    return cursor.getString(columnIndex);
			} else {
			    return null;
			}
		    }
		});
    }
}
