/*
 * Unites the database extent with the native R-tree extent, read as left, top, right, bottom;
 * without a database extent, the native one alone is returned.
 */
package ru.pellatec.rtree;

import android.graphics.Rect;

public final class FullExtent {

	private FullExtent() {
		// do nothing
	}

	public static Rect getBounds() {
		final Rect rect = DBRtree.extent();
		final int[] extent = BinRTree.extent();

		if (rect != null) {
			rect.left = Math.min(rect.left, extent[0]);
			rect.top = Math.min(rect.top, extent[1]);
			rect.right = Math.max(rect.right, extent[2]);
			rect.bottom = Math.max(rect.bottom, extent[3]);

			return rect;
		} else {
			return new Rect(extent[0], extent[1], extent[2], extent[3]);
		}
	}
}
