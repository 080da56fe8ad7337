/*
 * Working-hours filter over the workmap table, returning distinct ids.
 */
package ru.pellatec.impl.queries.factory;

import java.util.List;

import ru.pellatec.impl.queries.SqlToolKit;

class WorkAtQueryV1 extends WorkAtQuery {

	public WorkAtQueryV1(List<Long> ids, String today, String time) {
		super(ids, today, time);
	}

	@Override
	protected String makeSqlString() {
		// Time matches strictly between begin and end. When begin is later than end, it matches
		// after begin or before end, as for hours spanning midnight. Equal begin and end match any
		// time.
		return "select distinct id from workmap where id in " 
									+ SqlToolKit.createInStringWithIndexes(arguments().length - 2, firstIdArgumentIndex) +
						" and daynum = ?1 and ((" +
							"(endwork > ?2 and beginwork < ?2) or (beginwork>endwork and (beginwork < ?2 or endwork > ?2))) or endwork=beginwork)";
	}
}
