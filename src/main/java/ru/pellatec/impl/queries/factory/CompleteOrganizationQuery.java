/*
 * Builds an organization autocomplete query. Organizations whose index row matches the prefix are
 * joined to their abstract organization and, where present, to their building, town, street and
 * street type. Only sql() and arguments() are defined here, and turning rows into results comes
 * from OrganizationAsFoundItemQuery.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.queries.OrganizationAsFoundItemQuery;
import ru.pellatec.impl.queries.i18n.I18nEntity;
import ru.pellatec.impl.queries.i18n.I18nHelper;

public class CompleteOrganizationQuery extends OrganizationAsFoundItemQuery {
	private final String[] arguments;
	private final String ftiTableName;

	CompleteOrganizationQuery(String prefix, int resultLimit) {
		this(prefix, resultLimit, "organization_fti", "");
	}

	CompleteOrganizationQuery(String prefix, int resultLimit, String ftiTableName, String separatorTitle) {
		this.arguments = new String[] { prefix, String.valueOf(resultLimit), separatorTitle };
		this.ftiTableName = ftiTableName;
	}

	@Override
	public String sql() {
		StringBuilder builder = new StringBuilder();
		builder.append("SELECT ");
		builder.append("    o.id, ao.name, ao.comment, twn.name, st.name, s.name, b.building_number, o.bannerincard, o.selectcolor ");
		builder.append("FROM ");
		builder.append("    organization o ");
		builder.append("INNER JOIN ");
		builder.append("    abstractorganization ao on o.abstractorganization_id = ao.id ");
		builder.append("INNER JOIN ");
		builder.append(ftiTableName);
		// The MATCH sits in the inner join condition, so organizations without a matching index
		// row are dropped.
		builder.append(" i ON i.docid = o.id AND i.content MATCH transliterate(?1, ?3) ");
		builder.append("LEFT OUTER JOIN ");
		builder.append("    geoobject b on o.building_id = b.id ");
		builder.append("LEFT OUTER JOIN ");
		builder.append("    geoobject twn on b.building_town_id = twn.id ");
		builder.append("LEFT OUTER JOIN ");
		builder.append("    geoobject s on s.id = b.building_street_id ");
		builder.append(I18nHelper.createLeftJoin(I18nEntity.STREET_TYPE, "st", "s.type_id"));
		builder.append("WHERE ");
		// Unnamed organizations are excluded. The rest come highest searchPriority first, then by
		// name, capped at the limit bound to ?2.
		builder.append("    o.name IS NOT NULL ");
		builder.append("ORDER BY ");
		builder.append("    searchPriority desc, o.name LIMIT ?2");
		return builder.toString();
	}

	@Override
	public String[] arguments() {
		return arguments;
	}

}
