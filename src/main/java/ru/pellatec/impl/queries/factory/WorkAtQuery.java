/*
 * Base for queries that keep only those given organization ids that are open on a day at a time;
 * subclasses supply only the SQL.
 */
package ru.pellatec.impl.queries.factory;

import java.util.List;

import ru.pellatec.impl.queries.SqlQuery;

abstract class WorkAtQuery implements SqlQuery {

	private String sql;
	private final String[] arguments;
	protected final int firstIdArgumentIndex = 3;
	
	public WorkAtQuery(List<Long> ids, String today, String time) {
		// Index 0 binds ?1 (day), index 1 binds ?2 (time), and ids start at index 2, which SQL
		// numbers ?3. The array is filled before makeSqlString, which reads its length.
		arguments = new String[ids.size() + 2];
		arguments[0] = today;
        arguments[1] = time;
		for (int i = 0; i < ids.size(); i++) {
			arguments[i + 2] = ids.get(i).toString();
		}
		sql = makeSqlString();
	}
	
	protected abstract String makeSqlString();
	
	@Override
	public String sql() {
		return sql;
	}

	@Override
	public String[] arguments() {
		return arguments;
	}
}
