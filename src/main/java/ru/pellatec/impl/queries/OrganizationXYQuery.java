/*
 * Reads x, y and the abstract organization id of one organization, and returns no row when either
 * coordinate is null.
 */
package ru.pellatec.impl.queries;

public class OrganizationXYQuery implements SqlQuery {
    private final String[] arguments;

    public OrganizationXYQuery(final String id) {
        arguments = new String[]{id};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "select x, y, abstractorganization_id from organization where id = ? and x is not null and y is not null;";
    }
}
