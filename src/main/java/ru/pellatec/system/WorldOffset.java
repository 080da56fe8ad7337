/*
 * Caches a global x/y offset read from the database by configure(). When the query gives no row,
 * or either value is null, both offsets are 0, and they are also 0 before configure runs. xy()
 * returns a new Point on each call.
 */
package ru.pellatec.system;

import android.graphics.Point;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Pair;
import ru.pellatec.impl.queries.WorldOffestQuery;

public final class WorldOffset {
	private static int dx;
	private static int dy;
	private WorldOffset() {
		
	}
	
	public static void configure() {
		final Pair<Integer, Integer> dxdy = DatabaseHelper.executeOne(new WorldOffestQuery(), Integer.class, Integer.class);
		if(dxdy == null) {
			dx = 0;
			dy = 0;
			return;
		}
		final Integer tdx = dxdy.getFirst();
		final Integer tdy = dxdy.getSecond();
		if(tdx == null || tdy == null) {
			dx = 0;
			dy = 0;
			return;
		}
		
		dx = tdx;
		dy = tdy;
	}
	
	public static int x() {
		return dx;
	}
	
	public static int y() {
		return dy;
	}
	
	public static Point xy() {
		return new Point(dx, dy);
	}
}
