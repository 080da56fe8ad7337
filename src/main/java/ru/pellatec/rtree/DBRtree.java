/*
 * Queries the database R-tree and its extent, converting between view coordinates and database
 * coordinates with the world offset: query adds the offset to each bound before searching, and
 * extent subtracts it from the stored bounds.
 */
package ru.pellatec.rtree;

import android.graphics.Rect;

import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.FullExtentQuery;
import ru.pellatec.impl.queries.GeometriesInBoundsRTreeQuery;
import ru.pellatec.system.WorldOffset;

public final class DBRtree {

	private DBRtree() {
		// prevent from initialization
	}

	public static List<Long> query(long layerId, final int x1, final int y1,
			final int x2, final int y2) {
		// Example: offset (1000, 500) turns bounds (10, 20, 30, 40) into (1010, 520, 1030, 540)
		// for the query.
		final int offsetX = WorldOffset.x();
		final int offsetY = WorldOffset.y();
		final GeometriesInBoundsRTreeQuery query = new GeometriesInBoundsRTreeQuery(
				layerId, x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY);
		return DatabaseHelper.execute(query, Long.class);
	}

	/**
	 * @return the extent of the database module shifted by the world offset,
	 *         or null if it is empty
	 */
	public static Rect extent() {
		final FullExtentQuery fullExtentQuery = new FullExtentQuery();
		final Rect extent = DatabaseHelper.executeOne(fullExtentQuery);
		if (extent != null && !extent.isEmpty()) {
			extent.offset(-WorldOffset.x(), -WorldOffset.y());
			return extent;
		} else {
			return null;
		}
	}
}
