/*
 * Computes the bounding box of every R-tree entry as min x, min y, max x and max y, and binds no
 * arguments.
 */
package ru.pellatec.impl.queries;

public final class FullExtentQuery extends RectCoerceSupport {

	@Override
	public String[] arguments() {
		return new String[0];
	}

	@Override
	public String sql() {
		return "SELECT min(minX), min(minY), max(maxX), max(maxY) " +
                "FROM geometries_rtree_i32";
	}
	
}
