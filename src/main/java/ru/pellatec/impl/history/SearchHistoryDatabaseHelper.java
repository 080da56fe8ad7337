package ru.pellatec.impl.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Вспомогательный класс для управления базой данных истории поиска локации пользователя.
 * При необходимости создаёт или обновляет таблицу в локальном хранилище.
 */
public final class SearchHistoryDatabaseHelper extends SQLiteOpenHelper {

    /** Имя таблицы для хранения запросов на поиск адреса точки или организации. */
    public static final String SEARCH_QUERY_TABLE_NAME = "search_query";

    /** Sql-запрос для удалении таблицы с запросами на поиске адреса точки или организации.*/
    public static final String CLEAR_SEARCH_QUERY_TABLE = "DROP TABLE IF EXISTS " + SEARCH_QUERY_TABLE_NAME;

    /** Имя таблицы для хранения информации о поездках. */
    public static final String ROUTE_SEARCH_HISTORY_TABLE_NAME = "route_search_history";

    /** Sql-запрос для удаления таблицы с информацией о поездках. */
    public static final String CLEAR_ROUTE_SEARCH_HISTORY_TABLE = "DROP TABLE IF EXISTS " +
                                                                          ROUTE_SEARCH_HISTORY_TABLE_NAME;

    /**
     * Raising this runs onUpgrade, which drops both tables and their data.
     */
    private static final int DATABASE_VERSION = 2;
    
    private static final String DATABASE_NAME = "search_history.db";

    public SearchHistoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Holds single search strings; rows are trimmed by SearchHistory using TIME.
        db.execSQL(
            "CREATE TABLE " + SEARCH_QUERY_TABLE_NAME + " ("
                + SearchQueryColumns._ID + " INTEGER PRIMARY KEY,"
                + SearchQueryColumns.TEXT + " TEXT,"
                + SearchQueryColumns.TIME + " INTEGER"
            + ");");

        // Holds trip start and finish points; the column names are written here directly, not
        // taken from constants.
        db.execSQL(
                "CREATE TABLE " + ROUTE_SEARCH_HISTORY_TABLE_NAME + " ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "start_x REAL,"
                        + "start_y REAL,"
                        + "start_specify_method TEXT,"
                        + "start_found_item_category_type LONG,"
                        + "start_found_item_id LONG,"
                        + "finish_x REAL,"
                        + "finish_y REAL,"
                        + "finish_specify_method TEXT,"
                        + "finish_found_item_category_type LONG,"
                        + "finish_found_item_id LONG,"
                        + "time INTEGER,"
                        + "town_id INTEGER"
                + ");");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops existing tables instead of migrating them, so every upgrade loses stored history.
        clearDataBase(db);
        this.onCreate(db);
    }

    private void clearDataBase(SQLiteDatabase db) {
        db.execSQL(CLEAR_SEARCH_QUERY_TABLE);
        db.execSQL(CLEAR_ROUTE_SEARCH_HISTORY_TABLE);
    }
}
