/*
 * Reads an organization's hours by joining each workday to its worktimes row. It keeps the days
 * whose organization_id equals the bound argument, sorted by daynum.
 */
package ru.pellatec.impl.queries.factory;

class OrganizationWorkQueryV2 extends OrganizationWorkQuery {

	public OrganizationWorkQueryV2(String id) {
		super(id);
	}

	@Override
	protected String makeSqlString() {
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("daynum, beginwork, endwork, beginlunch, ");
		builder.append("endlunch ");
		builder.append("from workday wd inner join worktimes wt ");
		builder.append("on wd.worktimes_id = wt.id ");
		builder.append("where wd.organization_id = ? ");
		builder.append("order by daynum");
		return builder.toString();
	}

}
