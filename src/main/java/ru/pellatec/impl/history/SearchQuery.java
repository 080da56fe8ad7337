package ru.pellatec.impl.history;

/**
 * One saved search text with the time it was last run; the id is the row id in the history table.
 */
public final class SearchQuery {

    /**
     * Id of a query not yet stored; the table gives a stored one its own id.
     */
    private static final int NO_ID = -1;

    private final int id;
    private final long time;
    private final String text;

    public SearchQuery(int id, long time, String text) {
        this.id = id;
        this.time = time;
        this.text = text;
    }

    /**
     * A new query keeps NO_ID until the history table stores it, and gets the current time.
     */
    public SearchQuery(String text) {
        this(NO_ID, System.currentTimeMillis(), text);
    }

    /**
     * The same query run again now.
     */
    public SearchQuery(SearchQuery query) {
        // Keeps the id and the text; only the time is new.
        this(query.id, System.currentTimeMillis(), query.text);
    }

    public int getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public String getText() {
        return text;
    }
}
