/*
 * Static helpers for converting milliseconds to days or minutes and for reading the current local
 * weekday and time of day.
 */
package ru.pellatec;

import java.util.Date;

public final class TimeToolKit {
    private static final int HOURS_IN_MINUTES = 60;
    
    private TimeToolKit() {
    }
    
    public static double timeToDays(long timeMs) {
        // The 1000.0 forces floating division: 21,600,000 ms gives 0.25 days.
        return timeMs / (24 * 60 * 60 * 1000.0);
    }
    
    public static double timeToMins(long timeMs) {
        // Integer division happens before widening, so 90,000 ms gives 1.0 and fractional minutes
        // are dropped.
        return timeMs / (60 * 1000L);
    }
    
    public static int dayIndexInRussianFormat() {
        // Russian format Monday = 0, ..., Sunday = 6;
        // by default Sunday = 0, ...; Saturday = 6
        int dayIndex = new Date().getDay();
        // Shifts Date's Sunday-first index: Wednesday 3 becomes 2, and Sunday 0 becomes 6.
        return dayIndex != 0 ? --dayIndex : 6;
    }
    
    public static int getCurrentTimeInMinutes() {
        Date date = new Date();
        // Minutes since local midnight; 14:35 gives 840 + 35 = 875.
        return TimeToolKit.hoursToMinutes(date.getHours()) + date.getMinutes();
    }

    public static int hoursToMinutes(int hours) {
        return hours * HOURS_IN_MINUTES;
    }
}
