/*
 * Converts a result row into a FoundItem. It reads the id, name and comment, compiles a four-part
 * address, looks up a map location and decides a highlight flag. Subclasses provide the SQL and
 * must select the columns in the order of the V_ indexes. coerce is final, so every subclass
 * shares this mapping.
 */
package ru.pellatec.impl.queries;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.impl.search.FoundItem;
import ru.pellatec.jni.CommonCursor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.Location;
import ru.pellatec.view.impl.pins.Pin;

public abstract class OrganizationAsFoundItemQuery implements CoerceSupport<FoundItem> {
    private static final int V_ID = 0;
    private static final int V_NAME = 1;
    private static final int V_COMMENT = 2;
    private static final int V_TOWN_NAME = 3;
    private static final int V_STREET_TYPE = 4;
    private static final int V_STREET_NAME = 5;
    private static final int V_BUILDING_NUMBER = 6;
    private static final int V_BANNER_IN_CARD = 7;
    private static final int V_COLOR = 8;

    @Override
    public final FoundItem coerce(final CommonCursor cursor) {
        final long organizationId = cursor.getLong(V_ID);
        final String organizationName = DefaultCoercer.getString(cursor, V_NAME);
        final String organizationComment = DefaultCoercer.getString(cursor,
                V_COMMENT);
        // The address parts are town, street type, street name and building number, in that order.
        final String organizationAddress = DefaultCoercer.compileAddress(
                DefaultCoercer.getString(cursor, V_TOWN_NAME),
                DefaultCoercer.getString(cursor, V_STREET_TYPE),
                DefaultCoercer.getString(cursor, V_STREET_NAME),
                DefaultCoercer.getString(cursor, V_BUILDING_NUMBER));
        // The location comes from the cached pin for this id rather than from the row. An
        // organization without a pin gets a null location.
        final Pin findedPin = Configuration.getPinHash().get(organizationId);
        final Location organizationLocation = findedPin != null ? new Location(
                findedPin.getX(), findedPin.getY()) : null;
        final String bannerInCard = DefaultCoercer.getString(cursor, V_BANNER_IN_CARD);
        Integer color = DefaultCoercer.getInt(cursor, V_COLOR);
        // A null color becomes -1, which the flag below treats as no color.
        if (color == null) color = -1;
        // The last argument is true when the banner is non-blank or the color is zero or more.
        // Example: a null banner with a null color gives -1, so false; a blank banner with color 0
        // gives true.
        final FoundItem result = new FoundItem(organizationId,
                organizationName, 0L, organizationComment, organizationAddress,
                organizationLocation,
                !StringUtils.isBlank(bannerInCard) || color >= 0);
        return result;
    }
}
