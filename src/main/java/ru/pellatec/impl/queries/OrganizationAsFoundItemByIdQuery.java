/*
 * Supplies the SQL that loads organizations by id in the column layout that
 * OrganizationAsFoundItemQuery coerces into FoundItem results. The ids become string arguments,
 * one for each IN placeholder.
 */
package ru.pellatec.impl.queries;

import java.util.Collection;

import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.system.CollectionsToolKit;

public final class OrganizationAsFoundItemByIdQuery extends OrganizationAsFoundItemQuery {
    private final String[] arguments;

    public OrganizationAsFoundItemByIdQuery(final Collection<Long> ids) {
        // toArray takes the array as its type template and fills a String[] in the collection's
        // iteration order.
        arguments = CollectionsToolKit.toStringList(ids).toArray(SqlToolKit.NO_ARGUMENTS);
    }

    @Override
    public String sql() {
        // Column order must match the parent's indexes: id, name, comment, town, street type,
        // street name, building number, banner, color. Outer joins keep organizations that lack a
        // building, town or street and leave those columns null. Rows with a null name are
        // dropped.
        return    "SELECT "
                + "    o.id, ao.name, ao.comment, twn.name, st.name, s.name, b.building_number, o.bannerincard, o.selectcolor "
                + "FROM "
                + "    organization o "
                + "INNER JOIN "
                + "    abstractorganization ao on o.abstractorganization_id = ao.id "
                + "LEFT OUTER JOIN "
                + "    geoobject b on o.building_id = b.id "
                + "LEFT OUTER JOIN "
                + "    geoobject twn on b.building_town_id = twn.id "
                + "LEFT OUTER JOIN "
                + "    geoobject s on s.id = b.building_street_id "
                + I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "st", "s.type_id")
                + "WHERE "
                + "    ao.name IS NOT NULL "
                + "and o.id in "
                + SqlToolKit.createInString(arguments.length)
                + "ORDER BY "
                + "    searchPriority desc, ao.name";
    }

    @Override
    public String[] arguments() {
        return arguments;
    }
}
