/*
 * Fetches a tag's name by id from the tag table that I18nHelper supplies. The helper also appends
 * its filter clause after the id test.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class TagNameByIdQuery implements SqlQuery {

    public static final int V_ID = 0;

    private final String[] arguments;

    /**
     * The id is bound exactly as given, with no conversion, to the t.id placeholder.
     */
    public TagNameByIdQuery(String id) {
        this.arguments = new String[]{id};
    }

    @Override
    public String sql() {
        return "select " +
            "    t.name " +
            "from " +
                I18nHelper.getTable(I18nEntity.TAG, "t") +
            "where " +
            "    t.id = ? " +
                I18nHelper.getWhereClause(I18nEntity.TAG, "t", true);
    }

    @Override
    public String[] arguments() {
        return arguments;
    }


}
