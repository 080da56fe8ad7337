/*
 * A Runnable that carries a Context, set by setContext before it runs and read by subclasses
 * through getContext.
 */
package ru.pellatec.system;

import android.content.Context;

/**
 * Base runnable with some context representation
 */
public abstract class ContextRunnable implements Runnable{
	
	private Context context;
	
	public final void setContext(Context context) {
		this.context = context;
	}
	
	protected Context getContext() {
		return context;
	}
}
