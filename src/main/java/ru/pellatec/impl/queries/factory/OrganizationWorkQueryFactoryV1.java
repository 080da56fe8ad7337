/*
 * Supplies WorkAtQueryV1 and OrganizationWorkQueryV1; the latter reads an organization's hours
 * from the workmap table.
 */
package ru.pellatec.impl.queries.factory;

import java.util.List;

class OrganizationWorkQueryFactoryV1 implements OrganizationWorkQueryFactory {

	@Override
	public WorkAtQuery workAtQuery(List<Long> id, String dateString, String weekDayString) {
		return new WorkAtQueryV1(id, dateString, weekDayString);
	}

	@Override
	public OrganizationWorkQuery organizationWorkQuery(String id) {
		return new OrganizationWorkQueryV1(id);
	}

}
