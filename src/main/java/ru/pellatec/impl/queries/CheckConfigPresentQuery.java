/*
 * Builds a parameterless SQLite query that yields 1 when sqlite_master lists an object named
 * config, else 0.
 */
package ru.pellatec.impl.queries;

public class CheckConfigPresentQuery implements SqlQuery {

    private static final String QUERY = "SELECT exists(SELECT 1 FROM sqlite_master WHERE name = 'config')";
    public static final String[] PARAMETERS = {};

    @Override
    public String[] arguments() {
        return PARAMETERS;
    }

    @Override
    public String sql() {
        return QUERY;
    }
}
