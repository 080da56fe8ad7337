/*
 * Lists the distinct ids of organizations located in any of the given buildings, highest search
 * priority first and then by name.
 */
package ru.pellatec.impl.queries;

import java.util.Collection;

public class OrganizationIdByBuildingQuery implements SqlQuery {
    public static int V_ID = 0;

    private String sql;
    private final String[] arguments;

    public OrganizationIdByBuildingQuery(Collection<Long> ids) {
        // Arguments follow the collection's iteration order. A null id fails when it is unboxed
        // for Long.toString.
        arguments = new String[ids.size()];

        int i = 0;
        for (Long id : ids) {
            arguments[i] = Long.toString(id);
            i++;
        }

        // The SQL is built after arguments is filled, because the IN list needs one placeholder
        // per id.
        makeSQL();
    }

    private void makeSQL() {
        // The AbstractOrganization join supplies the name used for ordering.
        sql = "select distinct org.id " +
                "from organization org " +
                "inner join AbstractOrganization ao on ao.id = org.abstractorganization_id " +
                "where org.building_id in " +
                SqlToolKit.createInString(arguments.length) +
                " order by org.searchPriority desc, ao.name";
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
