/*
 * Selects x, y and id of every organization row that shares the given abstract organization id;
 * that id is the only bound argument, and the query may yield many rows.
 */
package ru.pellatec.impl.queries;

public class AbstractOrganizationXYQuery implements SqlQuery {

    private final String[] arguments;

    public AbstractOrganizationXYQuery(String abstractOrganizationId) {
        this.arguments = new String[]{abstractOrganizationId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "select x, y, id from organization where abstractorganization_id = ?;";
    }

}
