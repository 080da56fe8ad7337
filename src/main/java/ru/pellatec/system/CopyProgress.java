/*
 * A callback pair in which progress receives a number and returns a flag, and isContinuing reports
 * a flag.
 */
package ru.pellatec.system;

public interface CopyProgress {
	
	public boolean progress(int progressNumber);
	
	public boolean isContinuing();
}
