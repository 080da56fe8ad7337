/*
 * Lists each organization id together with its abstract organization id for one tag, ordered by
 * search priority and then by name.
 */
package ru.pellatec.impl.queries;

public class OrganizationIdWithAbstractOrganizationIdByTagQuery implements SqlQuery {
    private final String[] arguments;

    public OrganizationIdWithAbstractOrganizationIdByTagQuery(final String tagId) {
        arguments = new String[]{tagId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public String sql() {
        // tag_organization is comma-joined to organization through tags.organizations_id = o.id.
        // The organization id is column 0 and the abstract id is column 1.
        return "select o.id, o.abstractorganization_id from tag_organization tags, organization o inner join abstractorganization ao on o.abstractorganization_id = ao.id where tags_id = ? and tags.organizations_id = o.id order by o.searchPriority desc, ao.name";
    }
}
