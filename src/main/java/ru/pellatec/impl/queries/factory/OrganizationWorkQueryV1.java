/*
 * Reads an organization's hours from workmap, matching id against the bound argument and returning
 * one row per day sorted by daynum.
 */
package ru.pellatec.impl.queries.factory;

class OrganizationWorkQueryV1 extends OrganizationWorkQuery {

	public OrganizationWorkQueryV1(String id) {
		super(id);
	}

	@Override
	protected String makeSqlString() {
		StringBuilder builder = new StringBuilder();
		builder.append("select ");
		builder.append("daynum, beginwork, endwork, beginlunch, ");
		builder.append("endlunch ");
		builder.append("from workmap ");
		builder.append("where id = ? ");
		builder.append("order by daynum");
		return builder.toString();
	}

}
