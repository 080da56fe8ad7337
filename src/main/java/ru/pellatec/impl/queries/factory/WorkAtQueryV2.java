/*
 * Working-hours filter that joins workday to worktimes and returns organization ids.
 */
package ru.pellatec.impl.queries.factory;

import java.util.List;

import ru.pellatec.impl.queries.SqlToolKit;

class WorkAtQueryV2 extends WorkAtQuery {

	public WorkAtQueryV2(List<Long> ids, String today, String time) {
		super(ids, today, time);
	}

	@Override
	protected String makeSqlString() {
		// Unlike V1, the bounds are inclusive, so a time equal to begin or end matches. Equal
		// begin and end match any time, and a begin later than end is treated as a range across
		// midnight. Rows are not made distinct.
		return "select wd.organization_id from workday wd " +
				"inner join worktimes wts on wd.worktimes_id = wts.id " +
				"and wd.organization_id in " 
							+ SqlToolKit.createInStringWithIndexes(arguments().length - 2, firstIdArgumentIndex) +
				" and wd.daynum = ?1 and (" +
					"wts.endwork = wts.beginwork or " +
					"(wts.beginwork > wts.endwork and (?2 >= wts.beginwork or ?2 <= wts.endwork)) or " +
					"(wts.beginwork < wts.endwork and ?2 between wts.beginwork and wts.endwork)" +
				")";
	}

}
