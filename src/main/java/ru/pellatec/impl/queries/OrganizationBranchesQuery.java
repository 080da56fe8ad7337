/*
 * Lists the ids of all organizations that share the given abstract organization id and converts
 * each row to its Long id.
 */
package ru.pellatec.impl.queries;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.DefaultCoercer;
import ru.pellatec.jni.CommonCursor;

public class OrganizationBranchesQuery implements SqlQuery, CoerceSupport<Long> {
    public static final int V_ID = 0;

    private final String[] arguments;

    public OrganizationBranchesQuery(final String abstractOrganizationId) {
        arguments = new String[]{abstractOrganizationId};
    }

    @Override
    public String[] arguments() {
        return arguments;
    }

    @Override
    public Long coerce(CommonCursor cursor) {
        // Column 0 is read through DefaultCoercer, so the value comes back boxed rather than
        // through cursor.getLong.
        return DefaultCoercer.getLong(cursor, V_ID);
    }

    @Override
    public String sql() {
        return "select o.id from organization o where o.abstractorganization_id = ? ";
    }
}
