package ru.pellatec.mapactivity;

import ru.pellatec.system.LIFOStack;

/**
 * Interface state. It remembers interface states
 * for the given size.
 */
final class UiSelectionsHistory extends LIFOStack<UiSelection> {
	
	/**
	 * Maximum number of remembered interface states passed to LIFOStack.
	 */
	private static final int MAX_SIZE = 4;
	
	/**
	 * Records which operation changed the stack last; push sets it and pop clears it.
	 */
	private boolean lastActionWasPush;
	
	public UiSelectionsHistory() {
		
		super(MAX_SIZE);
	}
	
	@Override
	public UiSelection push(UiSelection selection) {
		
		lastActionWasPush = true;
		return super.push(selection);
	}
	
	@Override
	public UiSelection pop() {
		
		lastActionWasPush = false;
		return super.pop();
	}
	
	/**
	 * Check this method only when stack is not empty.
	 * 
	 * @return <code>true</code>, if last manipulation was <code>push</code>,
	 * <code>false</code> otherwise.
	 */
	public boolean wasLastActionPush() {
		
		return lastActionWasPush;
	}
}
