/*
 * Lists the id and name of the tags in one tag group, sorted by name ascending. Tags are joined on
 * tg.tags_id through I18nHelper, which also appends a filter after the group test.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class TagsByParentQuery implements SqlQuery {

    /**
     * Column positions of id and name in each result row, matching the select order.
     */
    public static int V_ID = 0;
    public static int V_NAME = 1;

    private final String[] arguments;

    public TagsByParentQuery(String parentId) {
        this.arguments = new String[]{parentId};
    }

    @Override
    public String sql() {
        return "select " +
            "    t.id, t.name " +
            "from " +
            "    taggroup_tag tg " +
            I18nHelper.createInnerJoin(I18nEntity.TAG, "t", "tg.tags_id") +
            "where " +
            "    tg.taggroup_id = ? " +
                I18nHelper.getWhereClause(I18nEntity.TAG, "t", true) +
            "ORDER BY " +
            "    t.name ASC";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

}
