/*
 * Base for queries that list an organization's working and lunch hours, one Worktime per day row.
 * Subclasses supply only the SQL text, which must select day number, work start, work end, lunch
 * start and lunch end in that order.
 */
package ru.pellatec.impl.queries.factory;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.impl.database.Worktime;
import ru.pellatec.impl.queries.SqlQuery;
import ru.pellatec.jni.CommonCursor;

public abstract class OrganizationWorkQuery implements SqlQuery, CoerceSupport<Worktime> {
	private final String[] arguments;
	private final String sql;

	public static final int V_DAYNUM = 0;
	public static final int V_BEGINWORK = 1;
	public static final int V_ENDWORK = 2;
	public static final int V_BEGINLUNCH = 3;
	public static final int V_ENDLUNCH = 4;

	public OrganizationWorkQuery(String id) {
		this.arguments = new String[] { id };
		// makeSqlString runs inside this constructor, before subclass fields are set, so an
		// override must not depend on subclass instance state.
		this.sql = makeSqlString();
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

	@Override
	public Worktime coerce(CommonCursor cursor) {
		int dayNum = cursor.getInt(V_DAYNUM);
		// A NULL column becomes null rather than 0, so a missing time stays distinct from a stored
		// 0.
		Integer beginWork = cursor.isNull(V_BEGINWORK) ? null : cursor.getInt(V_BEGINWORK);
		Integer endWork = cursor.isNull(V_ENDWORK) ? null : cursor.getInt(V_ENDWORK);
		Integer beginLunch = cursor.isNull(V_BEGINLUNCH) ? null : cursor.getInt(V_BEGINLUNCH);
		Integer endLunch = cursor.isNull(V_ENDLUNCH) ? null : cursor.getInt(V_ENDLUNCH);
		return new Worktime(dayNum, beginWork, endWork, beginLunch, endLunch);
	}

}
