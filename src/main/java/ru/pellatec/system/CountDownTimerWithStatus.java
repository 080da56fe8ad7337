/*
 * Wraps an Android CountDownTimer and forwards its tick and finish callbacks to abstract methods,
 * while tracking whether a countdown is running. start sets the flag, and cancel or a natural
 * finish clears it.
 */
package ru.pellatec.system;

import android.os.CountDownTimer;

public abstract class CountDownTimerWithStatus {
	
	private final CountDownTimer actualTimer;
	private boolean isActive;
	
	public CountDownTimerWithStatus(long millisInFuture, long countDownInterval) {
		actualTimer = new CountDownTimer(millisInFuture, countDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
				CountDownTimerWithStatus.this.onTick(millisUntilFinished);
			}
			@Override
			public void onFinish() {
				CountDownTimerWithStatus.this.onFinish();
				// The flag is cleared only after the subclass's onFinish returns, so isActive
				// still reports true inside onFinish.
				isActive = false;
			}
		};
	}
	
	public abstract void onFinish();
	
	public abstract void onTick(long millisUntilFinished);
	
    /**
     * Start the countdown.
     */
    public synchronized final void start() {
        actualTimer.start();
        // The flag is set after the timer starts, so it becomes true even if the timer was already
        // running.
        isActive = true;
    }
    
    /**
     * Cancel the countdown.
     */
	public final void cancel() {
		actualTimer.cancel();
		isActive = false;
	}

	public boolean isActive() {
		return isActive;
	}
	
}
