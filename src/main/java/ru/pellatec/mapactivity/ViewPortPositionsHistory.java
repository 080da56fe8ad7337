/*
 * Stores the last map viewport position for each town in SQLite and restores it when that town is
 * shown again. All state is static. One database wrapper is built from the application context
 * when the class loads and can be replaced through setContext. A flag records whether the latest
 * lookup found a stored row. getViewPortPosition falls back to the centre of the map's maximum
 * viewport when nothing is stored, and isLastPositionExists reflects only that most recent call.
 */
package ru.pellatec.mapactivity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.sqlite.AndroidSQLiteDatabaseWrapperImpl;
import ru.pellatec.sqlite.DatabaseCursorTask;
import ru.pellatec.sqlite.DatabaseGettingTask;
import ru.pellatec.system.AndroidSQLiteDatabaseWrapper;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.view.MapView;
import ru.pellatec.view.viewport.ViewPort;

public final class ViewPortPositionsHistory {
	
	private ViewPortPositionsHistory() {}
	
	/**
	 * Rewritten by every getViewPortPosition call; it becomes false when no town is chosen or the
	 * chosen town has no row.
	 */
	private static boolean lastPositionExists;
	
	private static AndroidSQLiteDatabaseWrapper databaseWrapper;
	
	static {
		
		databaseWrapper = new AndroidSQLiteDatabaseWrapperImpl(new ViewPortPositionsHistoryDatabaseHelper(Mobile4geo.getAppContext()));
	}
	
	public static void setContext(Context context) {
		
		databaseWrapper = new AndroidSQLiteDatabaseWrapperImpl(new ViewPortPositionsHistoryDatabaseHelper(context));
	}
	
	public static boolean contains(long townId) {
		
		return databaseWrapper.contains(String.valueOf(townId),
				ViewPortPositionsColumns.TOWN_ID,
				ViewPortPositionsHistoryDatabaseHelper.VIEW_PORTS_HISTORY_TABLE_NAME);
	}
	
	public static ViewPortPosition getViewPortPosition() {
		
		TownDescriptor chosenTown = Configuration.getChosenTown();
		ViewPortPosition viewPortPosition = null;
		if (chosenTown != null) {
			viewPortPosition = getViewPortPosition(chosenTown.getTownId());
		}
		lastPositionExists = viewPortPosition != null;
		// Fallback: centre of the maximum viewport, with a height that ViewPort derives from that
		// viewport's width and height.
		if (viewPortPosition == null) {
			
			ImmutableRectShell maxViewPort = MapView.getViewPort().getLimitation().getMaxViewPort();
			viewPortPosition = new ViewPortPosition(
					maxViewPort.centerX(),
					maxViewPort.centerY(),
					ViewPort.calculateHeightOfViewWith(
							maxViewPort.width(),
							maxViewPort.height()));
		}
		return viewPortPosition;
	}
	
	private static ViewPortPosition getViewPortPosition(final long townId) {
		
		return databaseWrapper.execute(ViewPortPositionsHistoryDatabaseHelper.VIEW_PORTS_HISTORY_TABLE_NAME,
				new DatabaseGettingTask<ViewPortPosition>() {

			@Override
			public ViewPortPosition work(Cursor cursor) {
				
				// An empty table yields null, which makes the public overload use the fallback
				// position.
				if (cursor.getCount() == 0) {
					return null;
				}
				int townIdIndex = cursor.getColumnIndex(ViewPortPositionsColumns.TOWN_ID);
				int xIndex		= cursor.getColumnIndex(ViewPortPositionsColumns.X);
				int yIndex		= cursor.getColumnIndex(ViewPortPositionsColumns.Y);
				int heightIndex = cursor.getColumnIndex(ViewPortPositionsColumns.HEIGHT);
				// Rows are scanned one by one and the first with a matching town_id wins; x and y
				// are read as integers and height as a float, matching the column types.
				while (cursor.moveToNext()) {
					
					if (cursor.getLong(townIdIndex) == townId) {
						return new ViewPortPosition(cursor.getInt(xIndex), cursor.getInt(yIndex), cursor.getFloat(heightIndex));
					}
				}
				return null;
			}
		});
	}
	
	public static void memorizeViewPortPosition() {
		
		final TownDescriptor currentTown = Configuration.getChosenTown();
		final ViewPort viewPort = MapView.getViewPort();
		// Nothing is stored without a chosen town or while the viewport reports itself invalid.
		if (currentTown == null || !viewPort.isValid()) {
			return;
		}
		
		final ContentValues values = new ContentValues(1);
		values.put(ViewPortPositionsColumns.TOWN_ID, currentTown.getTownId());
		values.put(ViewPortPositionsColumns.X, viewPort.getX());
		values.put(ViewPortPositionsColumns.Y, viewPort.getY());
		values.put(ViewPortPositionsColumns.HEIGHT, viewPort.getHeight());
		
		databaseWrapper.execute(ViewPortPositionsHistoryDatabaseHelper.VIEW_PORTS_HISTORY_TABLE_NAME,
				new DatabaseCursorTask() {
					
					@Override
					public void work(SQLiteDatabase db, Cursor cursor) {
						
						// Deleting the town's rows before inserting leaves a single row for that
						// town, the one just written.
						String whereClause = ViewPortPositionsColumns.TOWN_ID + " = " + currentTown.getTownId();
						db.delete(ViewPortPositionsHistoryDatabaseHelper.VIEW_PORTS_HISTORY_TABLE_NAME, whereClause, null);
						db.insert(ViewPortPositionsHistoryDatabaseHelper.VIEW_PORTS_HISTORY_TABLE_NAME, null, values);
					}
				});
	}
	
	/**
	 * Call this method only after call of {@link #getViewPortPosition()} .
	 * 
	 * @return <code>true</code>, if a stored position was found for the chosen town,
	 * <code>false</code> otherwise.
	 */
	public static boolean isLastPositionExists() {
		
		return lastPositionExists;
	}
}
