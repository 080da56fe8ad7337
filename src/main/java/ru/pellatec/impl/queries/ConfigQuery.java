/*
 * Looks up the stored value for one property in the config table, binding that property to the
 * query's placeholder.
 */
package ru.pellatec.impl.queries;

public class ConfigQuery implements SqlQuery {

    private static final String QUERY = "SELECT value FROM config WHERE property = ?";
    private final String[] arguments;

    public ConfigQuery(String property) {
        // One element, in step with the single ? in QUERY.
        arguments = new String[]{property};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return QUERY;
    }
}
