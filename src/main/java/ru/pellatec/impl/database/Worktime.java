/*
 * Immutable record of one day's working and lunch times, keyed by a day number. Each time is a
 * nullable Integer, so a missing value stays null rather than zero.
 */
package ru.pellatec.impl.database;

public class Worktime {
    static int count;

    private final int daynum;
    /**
     * Stays null when the constructor is given null, so callers must check before unboxing.
     */
    private final Integer beginwork;
    private final Integer endwork;
    private final Integer beginlunch;
    private final Integer endlunch;


    public Worktime(int daynum, Integer beginwork, Integer endwork, Integer beginlunch, Integer endlunch) {
        this.daynum = daynum;
        this.beginwork = beginwork;
        this.endwork = endwork;
        this.beginlunch = beginlunch;
        this.endlunch = endlunch;
    }

    public int getDaynum() {
        return daynum;
    }

    public Integer getBeginwork() {
        return beginwork;
    }

    public Integer getEndwork() {
        return endwork;
    }

    public Integer getBeginlunch() {
        return beginlunch;
    }

    public Integer getEndlunch() {
        return endlunch;
    }
}
