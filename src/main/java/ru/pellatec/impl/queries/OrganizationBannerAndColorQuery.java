/*
 * Query that reads the banner and select-color columns of the organization with the given id.
 */
package ru.pellatec.impl.queries;

public final class OrganizationBannerAndColorQuery implements SqlQuery {
    private final String[] arguments;

    public OrganizationBannerAndColorQuery(final long organizationId) {
        // The id is bound as text to the single placeholder.
        arguments = new String[]{String.valueOf(organizationId)};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        return "SELECT bannerincard, selectcolor FROM organization WHERE id = ?";
    }
}
