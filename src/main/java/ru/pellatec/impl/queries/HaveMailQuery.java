/*
 * Finds which of the given organization ids have at least one email contact and returns each such
 * id once.
 */
package ru.pellatec.impl.queries;

import java.util.List;

public class HaveMailQuery implements SqlQuery {
    public static final int V_ID = 0;

    private final String[] arguments;
    private String sql;

    public HaveMailQuery(final List<Long> ids) {
        // Holds one string argument per id, in list order. A null element makes toString throw.
        arguments = new String[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            arguments[i] = ids.get(i).toString();
        }
        makeSqlString();
    }

    private void makeSqlString() {
        // The SQL is built only after arguments is filled, because the IN list needs one
        // placeholder per argument.
        sql = "select distinct organization_id from contact where dtype='EmailContact' and organization_id in "
                + SqlToolKit.createInString(arguments.length);
    }

    @Override
    public String sql() {
        return sql;
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
