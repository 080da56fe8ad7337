/*
 * Receives each notification right after it is displayed, on the UI thread.
 */
package ru.pellatec.indexscreen.notifications;

public interface NotificatorListener {

    void onNotified(Notification notification);

}
