/*
 * Lists the id and name of every tag attached to the given organization, ordered by tag name,
 * using table and filter fragments from I18nHelper.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class OrganizationTagsQuery implements SqlQuery {
    public static int V_ID = 0;
    public static int V_NAME = 1;

    private final String[] arguments;

    public OrganizationTagsQuery(final String organizationId) {
        arguments = new String[]{organizationId};
    }

    @Override
    public String sql() {
        // The helper supplies the tag table under alias t, which is comma-joined with
        // tag_organization.
        return "select "
                + "    t.id, t.name "
                + "from "
                + I18nHelper.getTable(I18nEntity.TAG, "t")
                + ", tag_organization t1  "
                + "where "
                + "    t.id = t1.tags_id and t1.organizations_id = ?"
                + I18nHelper.getWhereClause(I18nEntity.TAG, "t", true)
                + "order by "
                + "    t.name";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
