package ru.pellatec.system;

import org.apache.commons.lang3.StringUtils;

/**
 * This class saves search query for the last entered search request.
 */
public final class SearchTextHolder {

    /**
     * Starts empty, never null unless a caller passes null to the setter.
     */
    private static String lastSearchQuery = StringUtils.EMPTY;

    private SearchTextHolder() {
        // no need to instantiate this class.
    }

    public static String getLastSearchQuery() {
        return lastSearchQuery;
    }

    public static void setLastSearchQuery(String lastSearchQuery) {
        SearchTextHolder.lastSearchQuery = lastSearchQuery;
    }

    public static void reset() {
        lastSearchQuery = StringUtils.EMPTY;
    }

}
