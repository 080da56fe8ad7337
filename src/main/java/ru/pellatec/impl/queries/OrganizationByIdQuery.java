/*
 * Provides the SQL for loading organizations whose ids are in a given set, in the column layout
 * that OrganizationQuery coerces into Organization objects. The constructors accept one id, a
 * string array, a collection or primitive longs. Each ends with a string array holding one entry
 * per IN placeholder.
 */
package ru.pellatec.impl.queries;

import java.util.Collection;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class OrganizationByIdQuery extends OrganizationQuery {
    private final String[] arguments;

    public OrganizationByIdQuery(final String id) {
        arguments = new String[]{id};
    }

    public OrganizationByIdQuery(final String[] arguments) {
        // The given array is stored as is, so later changes by the caller also change the
        // arguments.
        this.arguments = arguments;
    }

    public OrganizationByIdQuery(final Collection<String> ids) {
        // Fills a String[] from the collection in iteration order.
        arguments = ids.toArray(SqlToolKit.NO_ARGUMENTS);
    }

    public OrganizationByIdQuery(final long[] ids) {
        arguments = new String[ids.length];

        for (int i = 0; i < ids.length; i++)
            arguments[i] = Long.toString(ids[i]);
    }

    @Override
    public String sql() {
        // Column order matches OrganizationQuery: id, name, comment, street name, street type,
        // building number, building id, abstract organization id, banner, color. The left joins
        // keep organizations without a building or street.
        return "select "
                + "    o.id, "
                + "    ao.name, "
                + "    ao.comment, "
                + "    s.name, "
                + "    st.name, "
                + "    b.building_number, "
                + "    o.building_id, "
                + "    o.abstractorganization_id, "
                + "    o.bannerincard, "
                + "    o.selectcolor "
                + "from "
                + "    organization o inner join "
                + "    abstractorganization ao on o.abstractorganization_id = ao.id left join "
                + "    geoobject b on o.building_id=b.id left join "
                + "    geoobject s on s.id=b.building_street_id "
                + I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "st", "s.type_id")
                + "where " + "    o.id in "
                + SqlToolKit.createInString(arguments.length)
                + "order by "
                + "    o.searchPriority desc, ao.name limit " + arguments.length;
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
