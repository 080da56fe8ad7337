/*
 * Mutable value holder for a ring flag plus a pair of node indices and a pair of edge indices, all
 * set through the constructor and changeable through setters.
 */
package ru.pellatec.motorcarroute;

public class MonotypeRoutePart {

	/**
	 * Only stored and returned here; nothing in this class changes behaviour based on it.
	 */
	private boolean isRing;
	
	private int firstNodeIndex;
	private int secondNodeIndex;
	
	private int firstEdgeIndex;
	private int secondEdgeIndex;
	
	/**
	 * Arguments are stored as given; nothing checks that indices are non-negative or that a first
	 * index precedes its second.
	 */
	public MonotypeRoutePart(boolean isRing, int firstNodeIndex, int secondNodeIndex, int firstEdgeIndex, int secondEdgeIndex) {
		super();
		this.isRing = isRing;
		this.firstNodeIndex = firstNodeIndex;
		this.secondNodeIndex = secondNodeIndex;
		this.firstEdgeIndex = firstEdgeIndex;
		this.secondEdgeIndex = secondEdgeIndex;
	}

	public boolean isRing() {
		return isRing;
	}

	public void setRing(boolean isRing) {
		this.isRing = isRing;
	}

	public int getFirstNodeIndex() {
		return firstNodeIndex;
	}

	public void setFirstNodeIndex(int firstNodeIndex) {
		this.firstNodeIndex = firstNodeIndex;
	}

	public int getSecondNodeIndex() {
		return secondNodeIndex;
	}

	public void setSecondNodeIndex(int secondNodeIndex) {
		this.secondNodeIndex = secondNodeIndex;
	}

	public int getFirstEdgeIndex() {
		return firstEdgeIndex;
	}

	public void setFirstEdgeIndex(int firstEdgeIndex) {
		this.firstEdgeIndex = firstEdgeIndex;
	}

	public int getSecondEdgeIndex() {
		return secondEdgeIndex;
	}

	public void setSecondEdgeIndex(int secondEdgeIndex) {
		this.secondEdgeIndex = secondEdgeIndex;
	}
}
