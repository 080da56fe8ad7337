/*
 * Maps a result row into an Organization. It takes the id, name and comment, a three-part address
 * built from street type, street name and building number, the building and abstract organization
 * ids, a banner flag and a color. Subclasses supply SQL whose columns follow the V_ index order.
 */
package ru.pellatec.impl.queries;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.impl.database.Organization;
import ru.pellatec.jni.CommonCursor;

public abstract class OrganizationQuery implements CoerceSupport<Organization> {
    public static final int V_ID = 0;
    public static final int V_NAME = 1;
    public static final int V_COMMENT = 2;
    public static final int V_STREET_NAME = 3;
    public static final int V_STREET_TYPE = 4;
    public static final int V_BUILDING_NUMBER = 5;
    public static final int V_BUILDING_ID = 6;
    public static final int V_ABSTRACT_ORGANIZATION_ID = 7;
    public static final int V_BANNER_IN_CARD = 8;
    public static final int V_COLOR = 9;

    @Override
    public Organization coerce(CommonCursor cursor) {
        final long id = cursor.getLong(V_ID);
        final String name = DefaultCoercer.getString(cursor, V_NAME);
        final String comment = DefaultCoercer.getString(cursor, V_COMMENT);
        final String address = DefaultCoercer.compileAddress(
                DefaultCoercer.getString(cursor, V_STREET_TYPE),
                DefaultCoercer.getString(cursor, V_STREET_NAME),
                DefaultCoercer
                        .getString(cursor, V_BUILDING_NUMBER));
        // The value is boxed, so a null abstract organization id stays null.
        final Long abstractOrganizationId = DefaultCoercer.getLong(cursor,
                V_ABSTRACT_ORGANIZATION_ID);
        // A null building id is stored as 0 instead, because the value is a primitive long.
        long buildingId = !cursor.isNull(V_BUILDING_ID) ? cursor
                .getLong(V_BUILDING_ID) : 0;
        final String bannerInCard = DefaultCoercer.getString(cursor, V_BANNER_IN_CARD);
        Integer color = DefaultCoercer.getInt(cursor, V_COLOR);
        // A null color becomes -1 before it is passed on.
        if (color == null) color = -1;
        // Here the banner flag depends only on a non-blank banner, and the color is passed
        // separately. Example: a banner of "  " gives false whatever the color.
        return new Organization(id, name, comment, address,
                buildingId, abstractOrganizationId, !StringUtils.isBlank(bannerInCard), color);
    }
}
