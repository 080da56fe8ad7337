/*
 * Declares static native R-tree calls; the rtree library loads once, when the class first
 * initializes.
 */
package ru.pellatec.rtree;

public class BinRTree {

	static {
		System.loadLibrary("rtree");
	}

	public static native void open(String absolutePath);

	public static native void close();

	public static native int[] query(int layer, int x1, int y1, int x2, int y2);

	public static native int[] extent();

}
