package ru.pellatec.impl.history;

import android.provider.BaseColumns;

/**
 * Константы с названиями столбцов таблицы, хранящей запросы на поиск адреса.
 */
public final class SearchQueryColumns implements BaseColumns {
    
    /** Текст запроса на поиск. */
    public static final String TEXT = "text";
    
    /** Время выполнения запроса поиска. */
    public static final String TIME = "time";
    
    /**
     * Holds column names only and is never instantiated; _ID comes from BaseColumns.
     */
    private SearchQueryColumns() {}
}
