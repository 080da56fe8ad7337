/*
 * Shows the install progress as one ongoing status-bar notification and passes updates to the
 * service's listener. Updates closer together than NOTIFY_INTERVAL are skipped. The listener's
 * answer, when it is asked, decides whether copying continues. cancel removes the notification by
 * the same id.
 */
package ru.pellatec.towns.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.RemoteViews;

import java.util.ArrayList;

import ru.pellatec.R;
import ru.pellatec.view.AnimatedIcons;

final class TownsInstallingServiceNotificator implements ProgressNotificator
{
    /**
     * Minimum gap in milliseconds between shown updates, which keeps the notification manager from
     * being flooded by per-chunk callbacks.
     */
    private static final int NOTIFY_INTERVAL = 500;
    /**
     * Notification id shared by notify and cancel, so every update replaces the same entry.
     */
    private static final int NOTIFY_DOWNLOADING_HANDLER = 2000;

    private final Context context;
    private final NotificationManager notificationManager;
    private final Listener listener;

    /**
     * Stamped only in notifyTime, that is, only when an update is actually shown.
     */
    private long lastNotifyTime;



    TownsInstallingServiceNotificator( Context context, Listener listener )
    {
        this.context = context;
        this.listener = listener;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }



    /**
     * Throttled calls return true without asking the listener. A cancel is therefore noticed at
     * the next shown update, up to about 500 ms later.
     */
    @Override
    public boolean notifyAboutProgress( String title, String text, int progress )
    {
        if (!this.isFrequentUpdate())
        {
            Notification notification = progressNotification(AnimatedIcons.uploadIcon(), title, text, progress);
            this.notificationManager.notify(NOTIFY_DOWNLOADING_HANDLER, notification);
            if (this.listener != null)
                return this.listener.onTownInstallingProgress(text, progress);
        }

        return true;
    }

    @Override
    public void cancel()
    {
        this.notificationManager.cancel(NOTIFY_DOWNLOADING_HANDLER);
    }

    private boolean isFrequentUpdate()
    {
        return System.currentTimeMillis() - lastNotifyTime < NOTIFY_INTERVAL;
    }

    /**
     * Указываем Intent, который будет запущен при клике на уведомлении.
     */
    private Notification progressNotification( int icon, String text, String subText, int progress )
    {
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.download_layout);
        contentView.setImageViewResource(R.id.image, icon);
        contentView.setTextViewText(R.id.text, subText);
        // The bar runs 0–100: the downloader fills 0–50 and the extractor fills 50–100.
        contentView.setProgressBar(R.id.progress_bar, 100, progress, false);

        // The tap intent targets the service with an empty town list.
        Intent intent = new Intent(context, TownsInstallingService.class);
        intent.putParcelableArrayListExtra(TownsInstallingService.TOWNS_DESCRIPTORS_BUNDLE, new ArrayList<Parcelable>());

        // Calling notifyTime here records the moment used by the throttle check.
        Notification notification = new Notification(icon, text, notifyTime());
        notification.contentView = contentView;
        notification.contentIntent = pending(intent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR; // Не закрываем

        return notification;
    }

    private long notifyTime()
    {
        this.lastNotifyTime = System.currentTimeMillis();
        return lastNotifyTime;
    }

    private PendingIntent pending(Intent intent)
    {
        return PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
