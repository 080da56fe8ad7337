/*
 * Loads every contact of one organization and turns each row into a Contact holding its type,
 * value, comment and the phone code of the town where the organization's building stands.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.Contact;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.jni.CommonCursor;

public class OrganizationContactsQuery implements SqlQuery, CoerceSupport<Contact> {
    /**
     * Column indexes follow the select list: dtype, comment, value, phone code.
     */
    public static int V_DTYPE = 0;
    public static int V_COMMENT = 1;
    public static int V_VALUE = 2;
    public static int V_PHONE_CODE = 3;

    private final String[] arguments;

    public OrganizationContactsQuery(final String ownerId) {
        arguments = new String[]{ownerId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public Contact coerce(CommonCursor cursor) {
        // Contact takes the value before the comment, the reverse of the select order, so each
        // column is read by its named index.
        return new Contact(
                DefaultCoercer.getString(cursor, V_DTYPE),
                DefaultCoercer.getString(cursor, V_VALUE),
                DefaultCoercer.getString(cursor, V_COMMENT),
                DefaultCoercer.getString(cursor, V_PHONE_CODE)
        );
    }

    @Override
    public String sql() {
        // The phone code comes through the organization, building and town left joins. It is null
        // when any link is missing, but the contact row is still kept.
        return "select "
                + "c.dtype, c.db_comment, c.db_value, t.phonecode "
                + "from contact c "
                + "left join organization o on o.id = c.organization_id "
                + "left join geoobject b on b.id = o.building_id "
                + "left join geoobject t on t.id = b.building_town_id "
                + "where c.organization_id = ? ";
    }
}
