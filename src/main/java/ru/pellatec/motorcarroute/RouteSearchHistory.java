/*
 * Keeps the route search history in a SQLite table reached through one shared database wrapper,
 * with each row tagged by town, and tells registered listeners when rows are added or cleared.
 * addHistoryItem first deletes rows whose start, finish and town match the new item, using WHERE
 * parts formatted once at class load, and then inserts the new row. getHistory reads the newest
 * rows of the chosen town, and fetchRecords turns cursor rows back into items, mapping stored enum
 * text back to values through lookup maps. Listeners sit in a static list shared by every caller.
 */
package ru.pellatec.motorcarroute;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.history.SearchHistoryDatabaseHelper;
import ru.pellatec.impl.search.FoundCategory;
import ru.pellatec.sqlite.AndroidSQLiteDatabaseWrapperImpl;
import ru.pellatec.sqlite.DatabaseCursorTask;
import ru.pellatec.system.AndroidSQLiteDatabaseWrapper;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.Location;

public class RouteSearchHistory {
    /**
     * Caps how many rows getHistory reads; inserting does not trim the table here.
     */
    private static final int MAX_HISTORY_SIZE = 20;

    private static final String ROUTE_SEARCH_HISTORY_TABLE_NAME = "route_search_history";
    private static final String SEARCH_QUERY_TABLE_NAME = "search_query";

    private static final String START_X_COLUMN_NAME = "start_x";
    private static final String START_Y_COLUMN_NAME = "start_y";
    private static final String START_SPECIFY_METHOD_COLUMN_NAME = "start_specify_method";
    private static final String START_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME = "start_found_item_category_type";
    private static final String START_FOUND_ITEM_ID_COLUMN_NAME = "start_found_item_id";
    private static final String FINISH_X_COLUMN_NAME = "finish_x";
    private static final String FINISH_Y_COLUMN_NAME = "finish_y";
    private static final String FINISH_SPECIFY_METHOD_COLUMN_NAME = "finish_specify_method";
    private static final String FINISH_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME = "finish_found_item_category_type";
    private static final String FINISH_FOUND_ITEM_ID_COLUMN_NAME = "finish_found_item_id";
    private static final String TIME_COLUMN_NAME = "time";
    /**
     * Column holding the town id, which lets history be read and de-duplicated per town.
     */
    private static final String TOWN_ID = "town_id";

    // An end point matches by "my location" method, by coordinates for points picked on the map,
    // or by category and id for found items; ?N refer to the positional arguments of the delete query.
    private static final String FIRST_END_POINT_COMPARSION_WHERE_PART =
            "((%s=?1 AND ?2=?1) OR " +
             "(%s=?3 AND ?2=?3 AND %s=?4 AND %s=?5) OR " +
             "(%s=?6 AND ?2=?6 AND %s=?7 AND %s=?8))";

    /**
     * Same shape as the first part, but ?9 is the finish's method and ?10 to ?13 its coordinates,
     * category and id, while ?1, ?3 and ?6 are the shared method names.
     */
    private static final String SECOND_END_POINT_COMPARSION_WHERE_PART =
            "((%s=?1 AND ?9=?1) OR " +
             "(%s=?3 AND ?9=?3 AND %s=?10 AND %s=?11) OR " +
             "(%s=?6 AND ?9=?6 AND %s=?12 AND %s=?13))";

    /**
     * ?14 is the town id, the last of the fourteen delete arguments.
     */
    private static final String TOWN_ID_COMPARSION_WHERE_PART = "%s = ?14";

    /**
     * Created at class load with the application context; every query and change in this class
     * goes through it.
     */
    private static AndroidSQLiteDatabaseWrapper databaseWrapper = new AndroidSQLiteDatabaseWrapperImpl(new SearchHistoryDatabaseHelper(Mobile4geo.getAppContext()));

    /**
     * Maps the text written by toString back to the enum value; text without an entry reads back
     * as null.
     */
    private static Map<String, EndPoint.SpecifyMethod> STRING_TO_SPECIFY_METHOD_MAP = new HashMap<String, EndPoint.SpecifyMethod>();
    static {
        STRING_TO_SPECIFY_METHOD_MAP.put(EndPoint.SpecifyMethod.MY_LOCATION.toString(), EndPoint.SpecifyMethod.MY_LOCATION);
        STRING_TO_SPECIFY_METHOD_MAP.put(EndPoint.SpecifyMethod.PICK_ON_MAP.toString(), EndPoint.SpecifyMethod.PICK_ON_MAP);
        STRING_TO_SPECIFY_METHOD_MAP.put(EndPoint.SpecifyMethod.SEARCH.toString(), EndPoint.SpecifyMethod.SEARCH);
    }

    private static Map<String, FoundCategory.Type> STRING_TO_FOUND_CATEGORY_MAP = new HashMap<String, FoundCategory.Type>();
    static {
        STRING_TO_FOUND_CATEGORY_MAP.put(FoundCategory.Type.ADDRESS.toString(), FoundCategory.Type.ADDRESS);
        STRING_TO_FOUND_CATEGORY_MAP.put(FoundCategory.Type.ORGANIZATION.toString(), FoundCategory.Type.ORGANIZATION);
        STRING_TO_FOUND_CATEGORY_MAP.put(FoundCategory.Type.STREET.toString(), FoundCategory.Type.STREET);
    }

    /**
     * Expands to "((start_specify_method=?1 AND ?2=?1) OR (start_specify_method=?3 AND ?2=?3 AND
     * start_x=?4 AND start_y=?5) OR ...)"; the format arguments must follow the placeholder order
     * of method, method, x, y, method, category, id.
     */
    private static final String firstEndPointFilledComparsionWherePart =
            String.format(FIRST_END_POINT_COMPARSION_WHERE_PART,
                          START_SPECIFY_METHOD_COLUMN_NAME,
                          START_SPECIFY_METHOD_COLUMN_NAME,
                          START_X_COLUMN_NAME,
                          START_Y_COLUMN_NAME,
                          START_SPECIFY_METHOD_COLUMN_NAME,
                          START_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME,
                          START_FOUND_ITEM_ID_COLUMN_NAME);

    private static final String secondEndPointFilledComparsionWherePart =
            String.format(SECOND_END_POINT_COMPARSION_WHERE_PART,
                          FINISH_SPECIFY_METHOD_COLUMN_NAME,
                          FINISH_SPECIFY_METHOD_COLUMN_NAME,
                          FINISH_X_COLUMN_NAME,
                          FINISH_Y_COLUMN_NAME,
                          FINISH_SPECIFY_METHOD_COLUMN_NAME,
                          FINISH_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME,
                          FINISH_FOUND_ITEM_ID_COLUMN_NAME);
    
    /**
     * Yields "town_id = ?14".
     */
    private static final String townIdComparsionWherePart =
            String.format(TOWN_ID_COMPARSION_WHERE_PART,
                    TOWN_ID);

    /**
     * Static, so every registered listener hears changes made by any caller.
     */
    private static List<Listener> listeners = new ArrayList<Listener>();

    public interface Listener {
        public void onChanged();
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Deleting matching rows first keeps one row per start, finish and town: searching the same
     * route again leaves a single row carrying the new time.
     */
    public static void addHistoryItem(final RouteSearchHistoryItem item) {
        removeSavedRoutesLike(item);

        // getLocationEPSG3395 fills the given Location, so both points are stored as EPSG:3395
        // coordinates, the same form removeSavedRoutesLike compares against.
        Location startLocation = new Location();

        item.getStart().getLocationEPSG3395(startLocation);

        Location finishLocation = new Location();
        item.getFinish().getLocationEPSG3395(finishLocation);

        final ContentValues values = new ContentValues(10);

        values.put(START_X_COLUMN_NAME, startLocation.x());
        values.put(START_Y_COLUMN_NAME, startLocation.y());
        values.put(START_SPECIFY_METHOD_COLUMN_NAME, item.getStart().getMethod().toString());
        // The category is stored through String.valueOf, the same text form used in the delete
        // arguments and looked up by STRING_TO_FOUND_CATEGORY_MAP when read back.
        values.put(START_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME, String.valueOf(item.getStart().getFoundItemCategoryType()));
        values.put(START_FOUND_ITEM_ID_COLUMN_NAME, item.getStart().getFoundItemId());

        values.put(FINISH_X_COLUMN_NAME, finishLocation.x());
        values.put(FINISH_Y_COLUMN_NAME, finishLocation.y());
        values.put(FINISH_SPECIFY_METHOD_COLUMN_NAME, item.getFinish().getMethod().toString());
        values.put(FINISH_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME, String.valueOf(item.getFinish().getFoundItemCategoryType()));
        values.put(FINISH_FOUND_ITEM_ID_COLUMN_NAME, item.getFinish().getFoundItemId());

        values.put(TIME_COLUMN_NAME, item.getTime());
        values.put(TOWN_ID, item.getTownId());

        databaseWrapper.execute(ROUTE_SEARCH_HISTORY_TABLE_NAME, new DatabaseCursorTask() {
            @Override
            public void work(SQLiteDatabase database, Cursor cursor) {
                database.insert(ROUTE_SEARCH_HISTORY_TABLE_NAME, null, values);
                // Listeners are told only after the insert, so a rebuilt list shows the new row.
                notifyListenersAboutHistoryChanged();
            }
        });
    }

    private static void removeSavedRoutesLike(final RouteSearchHistoryItem item) {

        final Location itemStartLocation = new Location();
        item.getStart().getLocationEPSG3395(itemStartLocation);

        final Location itemFinishLocation = new Location();
        item.getFinish().getLocationEPSG3395(itemFinishLocation);

        // Gives no notification itself; the insert that follows it in addHistoryItem does.
        databaseWrapper.execute(ROUTE_SEARCH_HISTORY_TABLE_NAME, new DatabaseCursorTask() {
            @Override
            public void work(SQLiteDatabase database, Cursor cursor) {

                // Argument positions follow the ?N numbers: ?1 MY_LOCATION, ?2 start method, ?3
                // PICK_ON_MAP, ?4 and ?5 start x and y, ?6 SEARCH, ?7 and ?8 start category and
                // id, then ?9 to ?13 the same for the finish and ?14 the town. For a start chosen
                // by my location, ?2=?1 holds, so any row whose start method is MY_LOCATION
                // matches whatever its coordinates; a picked point must match x and y, and a
                // searched one category and id.
                database.delete(ROUTE_SEARCH_HISTORY_TABLE_NAME,String.format("%s AND %s AND %s",
                        firstEndPointFilledComparsionWherePart,
                        secondEndPointFilledComparsionWherePart,
                        townIdComparsionWherePart),
                        new String[]{EndPoint.SpecifyMethod.MY_LOCATION.toString(),
                                    item.getStart().getMethod().toString(),
                                    EndPoint.SpecifyMethod.PICK_ON_MAP.toString(),
                                    String.valueOf(itemStartLocation.x()),
                                    String.valueOf(itemStartLocation.y()),
                                    EndPoint.SpecifyMethod.SEARCH.toString(),
                                    String.valueOf(item.getStart().getFoundItemCategoryType()),
                                    String.valueOf(item.getStart().getFoundItemId()),

                                    item.getFinish().getMethod().toString(),
                                    String.valueOf(itemFinishLocation.x()),
                                    String.valueOf(itemFinishLocation.y()),
                                    String.valueOf(item.getFinish().getFoundItemCategoryType()),
                                    String.valueOf(item.getFinish().getFoundItemId()),
                                    String.valueOf(item.getTownId())});
            }
        });
    }

    public static void clear() {
        databaseWrapper.execute(ROUTE_SEARCH_HISTORY_TABLE_NAME, new DatabaseCursorTask() {
            @Override
            public void work(SQLiteDatabase database, Cursor cursor) {
                // No WHERE clause, so rows of every town are deleted, not just the chosen one.
                database.delete(ROUTE_SEARCH_HISTORY_TABLE_NAME, null, null);
                notifyListenersAboutHistoryChanged();
            }
        });
    }

    public static List<RouteSearchHistoryItem> getHistory() {
        final List<RouteSearchHistoryItem> routeSearchHistory = new ArrayList<RouteSearchHistoryItem>();

        // Sorted newest first by time, limited to MAX_HISTORY_SIZE rows and filtered to the chosen
        // town's id; the list holds whatever the task added by the time execute returns.
        databaseWrapper.execute(ROUTE_SEARCH_HISTORY_TABLE_NAME, TIME_COLUMN_NAME + " DESC",
                               (long) MAX_HISTORY_SIZE,
                               TOWN_ID+"=?1",
                               new String[]{String.valueOf(Configuration.getChosenTown().getTownId())},
                               new DatabaseCursorTask() {
            @Override
            public void work(SQLiteDatabase database, Cursor cursor) {
                routeSearchHistory.addAll(fetchRecords(cursor));
            }
        });
        return routeSearchHistory;
    }

    private static List<RouteSearchHistoryItem> fetchRecords(Cursor cursor) {
        // Column indexes are looked up once so the loop only reads values.
        int idColumnIndex = cursor.getColumnIndex(BaseColumns._ID);

        int startXColumnIndex = cursor.getColumnIndex(START_X_COLUMN_NAME);
        int startYColumnIndex = cursor.getColumnIndex(START_Y_COLUMN_NAME);
        int startSpecifyMethodColumnIndex = cursor.getColumnIndex(START_SPECIFY_METHOD_COLUMN_NAME);
        int startCategoryTypeColumnIndex = cursor.getColumnIndex(START_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME);
        int startFoundItemIdColumnIndex = cursor.getColumnIndex(START_FOUND_ITEM_ID_COLUMN_NAME);

        int finishXColumnIndex = cursor.getColumnIndex(FINISH_X_COLUMN_NAME);
        int finishYColumnIndex = cursor.getColumnIndex(FINISH_Y_COLUMN_NAME);
        int finishSpecifyMethodColumnIndex = cursor.getColumnIndex(FINISH_SPECIFY_METHOD_COLUMN_NAME);
        int finishCategoryTypeColumnIndex = cursor.getColumnIndex(FINISH_FOUND_ITEM_CATEGORY_TYPE_COLUMN_NAME);
        int finishFoundItemIdColumnIndex = cursor.getColumnIndex(FINISH_FOUND_ITEM_ID_COLUMN_NAME);

        int timeIndex = cursor.getColumnIndex(TIME_COLUMN_NAME);
        int townIdIndex = cursor.getColumnIndex(TOWN_ID);

        List<RouteSearchHistoryItem> routeSearchHistory = new ArrayList<RouteSearchHistoryItem>();

        // Rewinds so that every row is read whatever position the cursor was left at.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(idColumnIndex);
            // The stored method and category text go back through the lookup maps; the coordinates
            // are rebuilt into a Location in the stored EPSG:3395 form.
            EndPoint.SpecifyMethod startSpecifyMethod = STRING_TO_SPECIFY_METHOD_MAP.get(new String(cursor.getString(startSpecifyMethodColumnIndex)));
            FoundCategory.Type startFoundCategoryType = STRING_TO_FOUND_CATEGORY_MAP.get(new String(cursor.getString(startCategoryTypeColumnIndex)));
            double startLocationX = cursor.getDouble(startXColumnIndex);
            double startLocationY = cursor.getDouble(startYColumnIndex);
            Location startLocation = new Location(startLocationX, startLocationY);
            long startFoundItemId = cursor.getLong(startFoundItemIdColumnIndex);

            EndPoint start = new EndPoint(startSpecifyMethod, startLocation, startFoundCategoryType, startFoundItemId, true, false, null);

            EndPoint.SpecifyMethod finishSpecifyMethod = STRING_TO_SPECIFY_METHOD_MAP.get(new String(cursor.getString(finishSpecifyMethodColumnIndex)));
            FoundCategory.Type finishFoundCategoryType = STRING_TO_FOUND_CATEGORY_MAP.get(new String(cursor.getString(finishCategoryTypeColumnIndex)));
            double finishLocationX = cursor.getDouble(finishXColumnIndex);
            double finishLocationY = cursor.getDouble(finishYColumnIndex);
            Location finishLocation = new Location(finishLocationX, finishLocationY);
            long finishFoundItemId = cursor.getLong(finishFoundItemIdColumnIndex);

            EndPoint finish = new EndPoint(finishSpecifyMethod, finishLocation, finishFoundCategoryType, finishFoundItemId, true, false, null);

            long time = cursor.getLong(timeIndex);

            long townId = cursor.getLong(townIdIndex);

            // The row's _id is kept on the item, which removeItemsLike later uses to delete it.
            RouteSearchHistoryItem item = new RouteSearchHistoryItem();

            item.setStart(start);
            item.setFinish(finish);
            item.setTime(time);
            item.setId(id);
            item.setTownId(townId);

            routeSearchHistory.add(item);
        }

        return routeSearchHistory;
    }

    /**
     * Deletes from the route search history table by ids of rows in the cursor that equal the item;
     * nothing is deleted when none match.
     */
    public void removeItemsLike(RouteSearchHistoryItem item, SQLiteDatabase database, Cursor cursor) {

        // Reads every row of the given cursor through fetchRecords and keeps those equal to the
        // item by RouteSearchHistoryItem.equals.
        List<RouteSearchHistoryItem> itemsToCompare = fetchRecords(cursor);
        List<RouteSearchHistoryItem> itemsToRemove = new ArrayList<RouteSearchHistoryItem>();

        for (RouteSearchHistoryItem itemToCompare : itemsToCompare) {
            if (itemToCompare.equals(item)) {
                itemsToRemove.add(itemToCompare);
            }
        }

        // An empty list gives an empty string, which skips the delete.
        String request = generateWhereRequestPart(itemsToRemove);

        if (!StringUtils.isBlank(request)) {
            database.delete(ROUTE_SEARCH_HISTORY_TABLE_NAME, request, null);
        }
    }

    /**
     * For ids 3 and 7 the result is "_id IN ('3', '7')"; for an empty list it is "".
     */
    private static String generateWhereRequestPart(List<RouteSearchHistoryItem> items) {

        String request = "";

        if (!items.isEmpty()) {
            request = new String(BaseColumns._ID + " IN (");

            Iterator<RouteSearchHistoryItem> iter = items.iterator();

            // All ids but the last are written with a trailing comma, and the last one closes the
            // parenthesis, so the iterator yields exactly items.size() ids.
            for (int i = 0; i < items.size() - 1; i++) {
                request = request.concat("'"+String.valueOf(iter.next().getId())+"', ");
            }

            request = request.concat("'"+String.valueOf(iter.next().getId())+"')");
        }

        return request;
    }

    private static void notifyListenersAboutHistoryChanged() {
        // Calls onChanged on each registered listener, in the order they were added.
        for (Listener listener : listeners) {
            listener.onChanged();
        }
    }
}
