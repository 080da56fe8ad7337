/*
 * Builds the notifications shown on the index screen. Each one pairs a title string, a message
 * string and a button icon with a Runnable that runs when the user acts on it. Each method
 * captures the Activity it is given, and that Runnable later starts activities from it or hides
 * views in it.
 */
package ru.pellatec.indexscreen.notifications;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ru.pellatec.LoadingActivity;
import ru.pellatec.R;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.ui.TownsActivity;

public final class NotificationsFactory {

    /**
     * Store link for this app's own package id, opened through the market scheme.
     */
    private static final String MARKET_URI = "market://details?id=" + "ru.pellatec";

    private NotificationsFactory() {
	
    }

    /**
     * The action first tries the store app through the market scheme and falls back to the store's
     * web page when no app accepts that intent.
     */
    static Notification createApplicationUpdateNotification(final Activity requester) {
	return new Notification(R.string.new_version_available, R.string.update_in_google_play,
		R.drawable.notification_button_icon_update, new Runnable() {
		    @Override
		    public void run() {
			Uri uri = Uri.parse(MARKET_URI);
			try {
			    requester.startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
			    // No app handles the market scheme, so the store's web page opens instead.
			    requester.startActivity(new Intent(Intent.ACTION_VIEW,
				    Uri.parse("https://play.google.com/store/apps/details?id=" + "ru.pellatec")));
			}
		    }
		});
    }

    /**
     * The action applies the prepared town update. Only when updateCurrentTown returns non-null
     * does it clear the updater's pending notification, restart through LoadingActivity and close
     * this screen. Otherwise nothing happens.
     */
    static Notification createUpdatedTownNeedsRestartNotification(final Activity requester) {
	return new Notification(R.string.TOWN_UPDATED, R.string.TO_RESTART,
		R.drawable.notification_button_icon_update, new Runnable() {
		    @Override
		    public void run() {
			boolean townStartupReplaced = ChosenTownUpdater.instance().updateCurrentTown(requester,
				IndexActivity.class) != null;
			if (townStartupReplaced) {
			    ChosenTownUpdater.instance().onUserNotifiedAboutFinishing();
			    Intent loadingIntent = new Intent("ru.pellatec.LoadingActivity.LOADING");
			    // setClass makes the intent explicit, so LoadingActivity is started whatever the
			    // action string.
			    loadingIntent.setClass(requester, LoadingActivity.class);
			    requester.startActivity(loadingIntent);
			    // Finishing after starting the loader takes this screen off the back stack, so the
			    // loader rebuilds the app around the new town.
			    requester.finish();
			}
		    }
		});
    }

    /**
     * The title is an empty string and the message says the town was updated. The action clears
     * the updater's waiting status and hides the given layout, which dismisses the notification in
     * place.
     */
    public static Notification createTownFinishedUpdatingNotification(final Activity activity, final View notificationLayout) {
	return new Notification(R.string.empty_string, R.string.TOWN_UPDATED,
		R.drawable.notification_button_icon_tick, new Runnable() {
		    @Override
		    public void run() {
			ChosenTownUpdater.instance().onUserNotifiedAboutFinishing();
			notificationLayout.setVisibility(View.GONE);
		    }
		});
    }

    /**
     * The action opens the towns screen, where the user can install the newer town data.
     */
    static Notification createDatabaseUpdateAvailableNotification(final Activity requester) {
	return new Notification(R.string.new_version_available, R.string.update_data,
		R.drawable.notification_button_icon_update, new Runnable() {
		    @Override
		    public void run() {
			TownsActivity.startBy(requester);
		    }
		});
    }
}
