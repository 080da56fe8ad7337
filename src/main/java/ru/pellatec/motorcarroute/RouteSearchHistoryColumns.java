/*
 * Holds the column names of the table that stores route search history. Each end point is saved as
 * x, y, found item id, category type and specify method, followed by the search time and town id.
 * Implementing BaseColumns also brings in the standard _ID column.
 */
package ru.pellatec.motorcarroute;

import android.provider.BaseColumns;

public class RouteSearchHistoryColumns implements BaseColumns {
    public static final String START_X = "start_x";
    public static final String START_Y = "start_y";
    public static final String START_FOUND_ITEM_ID = "start_found_item_id";
    public static final String START_FOUND_ITEM_CATEGORY_TYPE = "start_found_item_category_type";
    public static final String START_SEPCIFY_METHOD = "start_specify_method";
    public static final String FINISH_X = "finish_x";
    public static final String FINISH_Y = "finish_y";
    public static final String FINISH_FOUND_ITEM_ID = "finish_found_item_id";
    public static final String FINISH_FOUND_ITEM_CATEGORY_TYPE = "finish_found_item_category_type";
    public static final String FINISH_SEPCIFY_METHOD = "finish_specify_method";
    public static final String TIME = "time";
    public static final String TOWN_ID = "town_id";

    /**
     * The private constructor means the class is used only for its constants and is never
     * instantiated.
     */
    private RouteSearchHistoryColumns() {}
}
