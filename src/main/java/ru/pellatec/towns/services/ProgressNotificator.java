/*
 * Callback pair for reporting install progress: the notifier returns whether work should continue,
 * and the listener supplies that answer.
 */
package ru.pellatec.towns.services;

public interface ProgressNotificator
{
    boolean notifyAboutProgress( String title, String text, int progress );
    void cancel();



    interface Listener
    {
        boolean onTownInstallingProgress( String text, int progress );
    }
}
