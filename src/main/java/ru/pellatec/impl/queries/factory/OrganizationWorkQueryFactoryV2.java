/*
 * Supplies WorkAtQueryV2 and OrganizationWorkQueryV2; the latter reads an organization's hours
 * from workday joined to worktimes.
 */
package ru.pellatec.impl.queries.factory;

import java.util.List;

class OrganizationWorkQueryFactoryV2 implements OrganizationWorkQueryFactory {

	@Override
	public WorkAtQuery workAtQuery(List<Long> id, String dateString, String weekDayString) {
		return new WorkAtQueryV2(id, dateString, weekDayString);
	}

	@Override
	public OrganizationWorkQuery organizationWorkQuery(String id) {
		return new OrganizationWorkQueryV2(id);
	}

}
