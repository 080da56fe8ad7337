/*
 * Counts how many distinct organizations carry the given tag and returns the count as an Integer.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.jni.CommonCursor;

public class OrganizationCountByTagQuery implements SqlQuery, CoerceSupport<Integer>{

    private static final int COUNT_PARAM = 0;

    private final String[] parameters;

    public OrganizationCountByTagQuery(final Long tagId) {

        // A null tagId throws here, because toString is called on it.
        this.parameters = new String[]{tagId.toString()};
    }

    @Override
    public String sql() {

        // Because of count distinct, an organization linked to the tag more than once is still
        // counted once.
        return " select count(distinct o.id) "
                + "from "
                + "Organization o  "
                + "join tag_organization t "
                + "on o.id = t.organizations_id  "
                + "where t.tags_id = ?";
    }

    @Override
    public String[] arguments() {
        return parameters;
    }

    @Override
    public Integer coerce(CommonCursor cursor) {
        // The count is the only selected column, at index 0.
        return DefaultCoercer.getInt(cursor, COUNT_PARAM);
    }
}
