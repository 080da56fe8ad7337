/*
 * Lists the top-level tag groups, those whose parent_id is null, as id and name sorted by name.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class RootGroupsQuery implements SqlQuery {
    @Override
    public String sql() {
        return "select "
                + "    tg.id, tg.name "
                + "from "
                + I18nHelper.getTable(I18nEntity.TAG_GROUP, "tg")
                + "where "
                + "    tg.parent_id is null "
                + I18nHelper.getWhereClause(I18nEntity.TAG_GROUP, "tg", true)
                + "ORDER BY "
                + "    name ASC";
    }

    @Override
    public String[] arguments() {
        // No parent value is bound here, so the shared NO_ARGUMENTS array is returned.
        return SqlToolKit.NO_ARGUMENTS;
    }
}
