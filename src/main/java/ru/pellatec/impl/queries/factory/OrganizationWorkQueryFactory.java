/*
 * Creates working-hours queries for one organization and WorkAtQuery queries for several.
 */
package ru.pellatec.impl.queries.factory;

import java.util.List;

interface OrganizationWorkQueryFactory {
	WorkAtQuery workAtQuery(List<Long> id, String dateString, String weekDayString);

	OrganizationWorkQuery organizationWorkQuery(String id);

}
