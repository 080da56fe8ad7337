/*
 * Looks up the abstractorganization_id of one organization row, binding the organization id as the
 * single positional argument.
 */
package ru.pellatec.impl.queries;

public class AbstractOrganizationIdByOrganizationIdQuery implements SqlQuery {

    private final String[] arguments;

    public AbstractOrganizationIdByOrganizationIdQuery(long organizationId) {
        // The long overload converts the id to its decimal text, so both constructors store the
        // same one-element argument array.
        this(String.valueOf(organizationId));
    }

    public AbstractOrganizationIdByOrganizationIdQuery(String organizationId) {
        arguments = new String[]{organizationId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "select abstractorganization_id from organization where id = ?;";
    }

}
