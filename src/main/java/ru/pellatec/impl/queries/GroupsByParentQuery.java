/*
 * Lists the id and name of the tag groups under the given parent id, sorted by name, using table
 * and filter fragments from I18nHelper.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class GroupsByParentQuery implements SqlQuery {
    private final String[] arguments;

    public GroupsByParentQuery(final String parentId) {
        arguments = new String[]{parentId};
    }

    @Override
    public String sql() {
        // Columns are id, then name. The helper supplies the table source under alias tg and an
        // extra filter placed after the parent condition; the parent id is the argument bound
        // here.
        return "select "
                + "    tg.id, tg.name "
                + "from "
                + I18nHelper.getTable(I18nEntity.TAG_GROUP, "tg")
                + "where "
                + "    tg.parent_id = ? "
                + I18nHelper.getWhereClause(I18nEntity.TAG_GROUP, "tg", true)
                + "ORDER BY "
                + "    name ASC";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
