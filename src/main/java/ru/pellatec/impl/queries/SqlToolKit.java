/*
 * Builds placeholder lists for SQL IN clauses and holds a shared empty argument array.
 */
package ru.pellatec.impl.queries;

public class SqlToolKit {

    static final String[] NO_ARGUMENTS = new String[0];

    private SqlToolKit() {
    }

    /**
     * Emits inCount placeholders: 3 gives " (?, ?, ?) ". Zero or a negative count still gives one
     * "?".
     */
    static String createInString(int inCount) {

        final StringBuilder builder = new StringBuilder(" (");

        for (int i = inCount; i > 1; i--) {

            builder.append("?, ");
        }

        builder.append("?) ");

        return builder.toString();
    }

    /**
     * Numbers placeholders upward from from: (3, 2) gives " (?2, ?3, ?4) ". An inCount below 1
     * still yields one placeholder, ?from.
     */
    public static String createInStringWithIndexes(int inCount, int from)
    {
        final StringBuilder builder = new StringBuilder(" (");

        for (int i = inCount; i > 1; i--, from++)
        {
            builder.append("?");
            builder.append(from);
            builder.append(", ");
        }

        builder.append("?");
        builder.append(from);
        builder.append(") ");

        return builder.toString();
    }
}
