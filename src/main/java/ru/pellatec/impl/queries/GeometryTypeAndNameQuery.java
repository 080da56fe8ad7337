/*
 * Builds SQL, once per instance, that returns the primitive type name and the primitive's own name
 * for a geometry. The primitive table is named by the caller, and the locale filter comes from the
 * app's current configuration via DatabaseLocaleManager.
 */
package ru.pellatec.impl.queries;

import android.content.res.Configuration;

import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;
import ru.pellatec.system.DatabaseLocaleManager;

public final class GeometryTypeAndNameQuery implements SqlQuery {

    private final String[] arguments;
    private final String sql;

    public GeometryTypeAndNameQuery(long geometryId, String primitiveTable) {
        this.arguments = new String[]{ String.valueOf(geometryId) };
        // The locale is read when the query is constructed, so a later configuration change does
        // not alter an existing instance's SQL.
        String userLocale = DatabaseLocaleManager.getLocaleFor(getConfiguration());
        // The primitive table name and the locale are concatenated into the text, and only the
        // geometry id is bound. The primitive type source and its alias come from
        // I18nHelper.getTable.
        sql =
                "SELECT primitivetype.name, " + primitiveTable + ".name " +
                "FROM " + I18nHelper.getTable(I18nEntity.PRIMITIVE_TYPE, "primitivetype") + "INNER JOIN " +
                primitiveTable + " ON primitivetype.id = " + primitiveTable + ".type_id " +
                "INNER JOIN geometries geometry ON " + primitiveTable + ".geometry_id = geometry.id " +
                "WHERE geometry.id = ? AND primitivetype.locale='"+userLocale+"'";
    }

    private static Configuration getConfiguration() {
        return Mobile4geo.getAppContext().getResources().getConfiguration();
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
