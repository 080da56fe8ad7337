package ru.pellatec.impl.history;

import static ru.pellatec.impl.history.SearchHistoryDatabaseHelper.SEARCH_QUERY_TABLE_NAME;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.sqlite.AndroidSQLiteDatabaseWrapperImpl;
import ru.pellatec.sqlite.DatabaseCursorTask;
import ru.pellatec.sqlite.DatabaseTask;
import ru.pellatec.system.AndroidSQLiteDatabaseWrapper;

/**
 * История поиска адресов и организаций.
 */
public final class SearchHistory {

    private static final String DEFAULT_ID_TO_REMOVE_STRING = "";
    
    /**
     * Used by validateHistorySize as the largest number of rows kept.
     */
    private static int maxHistorySize = 20;
    
    private static AndroidSQLiteDatabaseWrapper databaseWrapper = new AndroidSQLiteDatabaseWrapperImpl(new SearchHistoryDatabaseHelper((Mobile4geo.getAppContext())));
    
    private static Comparator<SearchQuery> descendingSearchQueriesComparator = new Comparator<SearchQuery>() {
        public int compare(SearchQuery lhs, SearchQuery rhs) {
            // Arguments are swapped, so newer times sort first.
            return Long.valueOf(rhs.getTime()).compareTo(lhs.getTime());
        }
    };
    
    private static Comparator<SearchQuery> ascendingSearchQueriesComparator = new Comparator<SearchQuery>() {
        public int compare(SearchQuery lhs, SearchQuery rhs) {
            // Reverses the descending order, giving oldest first.
            return descendingSearchQueriesComparator.compare(rhs, lhs);
        }
    };

    private SearchHistory() {}

    public static void setMaxHistorySize(int size) {
        maxHistorySize = size;
    }
    
    public static void setContext(Context context) {
        databaseWrapper = new AndroidSQLiteDatabaseWrapperImpl(new SearchHistoryDatabaseHelper(context));
    }
    
    /**
     * Получение истории запросов на поиск адресов и организаций.
     * @return список сохранённых запросов.
     */
    public static List<SearchQuery> getSearchQueries() {
        final List<SearchQuery> searchQueries = new ArrayList<SearchQuery>();
        
        databaseWrapper.execute(SEARCH_QUERY_TABLE_NAME, new DatabaseCursorTask() {
            
            @Override
            public void work(SQLiteDatabase database, Cursor cursor) {
                // Trims the table before reading, though the cursor may still show rows deleted by
                // that call.
                SearchHistory.validateHistorySize(database, cursor);

                int idColumn = cursor.getColumnIndex(SearchQueryColumns._ID);
                int timeColumn = cursor.getColumnIndex(SearchQueryColumns.TIME);
                int textColumn = cursor.getColumnIndex(SearchQueryColumns.TEXT);

                // Rewinds because validateHistorySize may already have moved the cursor.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    searchQueries.add(new SearchQuery(cursor.getInt(idColumn), cursor.getLong(timeColumn), new String(cursor.getString(textColumn))));
                }
            }
        });
        // Newest query comes first in the returned list.
        Collections.sort(searchQueries, descendingSearchQueriesComparator);
        return searchQueries;
    }
    
    /**
     * Синхронизация размера истории запросов с текущим значением, определённым пользователем.
     * При необходимости удаляет из базы данных запросы так, чтобы длина истории стала равна запрашиваемой.
     * Удаляются раньше других запросы, более старые в соответствии с их таймстэмпом.
     * @param db writable-база данных с таблицей поиска.
     * @param c Курсор, указывающий таблицу поиска.
     */
    private static void validateHistorySize(SQLiteDatabase db, Cursor c) {
        int currentHistorySize = c.getCount();
        // For example 23 rows with a limit of 20 delete the 3 oldest by time.
        if (currentHistorySize > maxHistorySize) {
            List<SearchQuery> ascendingSortedQueries = getAscendingSortedSearchQueries(c);
            int toRemoveCount = currentHistorySize - maxHistorySize;
            String queriesToRemoveIds = getIdsToRemoveString(ascendingSortedQueries, toRemoveCount);
            // The string becomes the WHERE clause, for example _id IN ('4', '7').
            db.delete(SEARCH_QUERY_TABLE_NAME, queriesToRemoveIds, null);
        }
    }

    /**
     * Получение отсортированного списка запросов в порядке возрастания таймстэмпов.
     * @param c Курсор, указывающий таблицу с запросами. 
     * @return список запросов, отсортированный по времени выполнения запроса (от раннего к позднему).
     */
    private static List<SearchQuery> getAscendingSortedSearchQueries(Cursor c) {
        int idColumn = c.getColumnIndex(SearchQueryColumns._ID);
        int timeColumn = c.getColumnIndex(SearchQueryColumns.TIME);
        int textColumn = c.getColumnIndex(SearchQueryColumns.TEXT);
        List<SearchQuery> queries = new ArrayList<SearchQuery>();
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            queries.add(new SearchQuery(c.getInt(idColumn), c.getLong(timeColumn), c.getString(textColumn)));
        }
        Collections.sort(queries, ascendingSearchQueriesComparator);
        return queries;
    }

    /**
     * Получение строки с идентификаторами первых в списке запросов.
     * @param queries список упорядоченных запросов.
     * @param toRemoveCount колчичество запросов, идентификаторы которых нужно получить.
     * @return строка с идентификаторами запросов.
     */
    private static String getIdsToRemoveString(final List<SearchQuery> queries, int toRemoveCount) {
        // Expects toRemoveCount to be no greater than queries.size(), otherwise get throws.
        List<SearchQuery> queriesToRemove = new ArrayList<SearchQuery>(toRemoveCount);
        for (int i = 0; i < toRemoveCount; i++) {
            queriesToRemove.add(queries.get(i));
        }
        return getIdsToRemoveString(queriesToRemove);
    }
    
    /**
     * Получение строки с идентификаторами запросов в списке.
     * @param queries список запросов для поиска.
     * @return строка с идентификаторами запросов.
     */
    private static String getIdsToRemoveString(final List<SearchQuery> queries) {
        if (!queries.isEmpty()) {
            String queriesToRemoveIdsString = new String(SearchQueryColumns._ID + " IN (");
            Iterator<SearchQuery> iterator = queries.iterator();
            // Every id except the last gets a trailing comma so the last can close the
            // parenthesis.
            for (int i = 0; i < queries.size() - 1; i++) {
                queriesToRemoveIdsString = queriesToRemoveIdsString.concat("'" + iterator.next().getId() + "', ");
            }
            queriesToRemoveIdsString = queriesToRemoveIdsString.concat("'" + iterator.next().getId() + "')");
            return queriesToRemoveIdsString;
        } else {
            // An empty string means there is nothing to delete; callers must check for it.
            return DEFAULT_ID_TO_REMOVE_STRING;
        }
    }
    
    /**
     * Сохранение запроса на поиск адреса организации в локальном хранилище.
     * @param searchQuery сохраняемый запрос.
     */
    public static void addSearchQuery(final SearchQuery searchQuery) {
        // Ignores null queries, negative times and null text without writing anything.
        if (searchQuery == null || searchQuery.getTime() < 0 || searchQuery.getText() == null) {
            return;
        }
        final ContentValues values = new ContentValues(2);
        values.put(SearchQueryColumns.TIME, searchQuery.getTime());
        values.put(SearchQueryColumns.TEXT, searchQuery.getText());
        
        databaseWrapper.execute(SEARCH_QUERY_TABLE_NAME, new DatabaseCursorTask() {

            @Override
            public void work(SQLiteDatabase database, Cursor cursor) {
                // Deletes older copies of the same text first so each text appears once, with the
                // newest time.
                removeQueriesWithTextFromDatabase(searchQuery.getText(), database, cursor);
                database.insert(SEARCH_QUERY_TABLE_NAME, null, values);
                // Runs again because the insert may push the row count past the limit.
                validateHistorySize(database, cursor);
            }
        });
        
    }
    
    /**
     * Удаление из хранилища поисковой истории всех запросов с заданным текстом.
     * @param text текст запросов, которые нужно удалить.
     * @param database Writable-база данных.
     * @param cursor Курсор, указывающий на таблицу с запросами.
     */
    private static void removeQueriesWithTextFromDatabase(String text, final SQLiteDatabase database, final Cursor cursor) {
        // Trims to the limit before scanning for duplicates.
        validateHistorySize(database, cursor);
        int idColumn = cursor.getColumnIndex(SearchQueryColumns._ID);
        int textColumn = cursor.getColumnIndex(SearchQueryColumns.TEXT);
        int timeColumn = cursor.getColumnIndex(SearchQueryColumns.TIME);
        List<SearchQuery> queries = new ArrayList<SearchQuery>(cursor.getCount());
        
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            queries.add(new SearchQuery(cursor.getInt(idColumn), cursor.getLong(timeColumn), cursor.getString(textColumn)));
        }
        
        List<SearchQuery> queriesToRemove = new ArrayList<SearchQuery>();
        for (SearchQuery query : queries) {
            // Match is exact and case-sensitive.
            if (query.getText().equals(text)) {
                queriesToRemove.add(query);
            }
        }

        String queriesToRemoveIds = getIdsToRemoveString(queriesToRemove);
        // Skips delete when nothing matched, since an empty WHERE would remove every row.
        if (queriesToRemoveIds.length() != 0) {
            database.delete(SEARCH_QUERY_TABLE_NAME, queriesToRemoveIds, null);
        }
    }
    
    /**
     * Очистка базы данных от запросов.
     */
    public static void clear() {
        // Removes rows but keeps the table.
        databaseWrapper.execute(new DatabaseTask() {
            
            @Override
            public void work(SQLiteDatabase database) {
                database.delete(SEARCH_QUERY_TABLE_NAME, null, null);
            }
        });
    }
}
