/*
 * Reads the left and top values from one db_version row, binding no arguments.
 */
package ru.pellatec.impl.queries;

public class WorldOffestQuery implements SqlQuery {
    @Override
    public String[] arguments() {
        return new String[0];
    }

    @Override
    public String sql() {
        return "select left, top from db_version limit 1;";
    }
}
