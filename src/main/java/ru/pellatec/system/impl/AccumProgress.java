/*
 * Turns progress deltas into a running total that it passes to the wrapped CopyProgress. Deltas 10
 * then 5 forward 10 then 15. It always reports that it is continuing and ignores the wrapped
 * return value.
 */
package ru.pellatec.system.impl;

import ru.pellatec.system.CopyProgress;

public class AccumProgress implements CopyProgress {
	private final CopyProgress copyProgress;
	private int totalProgress;

	public AccumProgress(CopyProgress copyProgress) {
		this.copyProgress = copyProgress;
		this.totalProgress = 0;
	}

	@Override
	public boolean progress(int delta) {
		totalProgress += delta;
		copyProgress.progress(totalProgress);
		return true;
	}

	@Override
	public boolean isContinuing() {
		return true;
	}

}
