/*
 * Serializable per-edge record; seconds is summed by MotorcarRoute.getTravelTime, and index()
 * returns the name field.
 */
package ru.pellatec.motorcarroute;

import java.io.Serializable;

public class RouteEdge implements Serializable {
	
	public long name;
	
	public boolean branchingPossible;
	
	public byte type;
	
	public short length;
	
	public long seconds;

	
	
	/**
	 * The int name and seconds arguments are widened into long fields.
	 */
	public RouteEdge(int name, boolean branchingPossible, byte type,
			short length, int seconds) {
		super();
		this.name = name;
		this.branchingPossible = branchingPossible;
		this.type = type;
		this.length = length;
		this.seconds = seconds;
	}
	
	public long index() {
		return name;
	}
}
