/*
 * Runs TimerTask objects one at a time on a single shared daemon java.util.Timer thread, with
 * delays and periods in milliseconds.
 */
package ru.pellatec.system;

import java.util.TimerTask;

public class Timer {
    private static final java.util.Timer timer = new java.util.Timer("Task thread", true);

    public static void schedule(TimerTask timerTask, final long delay) {
        timer.schedule(timerTask, delay);
    }

    public static void schedule(TimerTask timerTask, final long delay, final long period) {
        timer.schedule(timerTask, delay, period);
    }
}
