/*
 * Picks at most one notification for the index screen and shows it through a
 * NotificationsDisplayer. startFor must run first because it stores the activity and listener,
 * builds the displayer and registers with the towns installing service; pause unregisters. A
 * prepared town update comes first, then a finished town update. Otherwise it checks for a newer
 * app version and then newer town data, either after a background server refresh when the
 * frequency controller allows one, or from the cached data. Every display is posted to the UI
 * thread and then reported to the listener.
 */
package ru.pellatec.indexscreen.notifications;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.R;
import ru.pellatec.RemoteRequestsFrequencyController;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.indexscreen.notifications.database.ManagerOfUpdatableData;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownReplacementData;
import ru.pellatec.towns.services.TownsInstallingService;
import ru.pellatec.towns.services.TownsInstallingServiceListener;

public final class Notificator {

    /**
     * Set by startFor. Before that call it is null, so no other method may run before startFor.
     */
    private Activity activity;
    private NotificatorListener listener;

    private NotificationsDisplayer notificationDisplayer;

    /**
     * Only refusals of the current town's replacement are acted on; the other installing callbacks
     * are left empty.
     */
    private final TownsInstallingServiceListener townInstallingListener = new TownsInstallingServiceListener() {

	@Override
	public boolean consumeCurrentTownReplacmentRefuse(final TownReplacementData refuseOfTownReplacement) {
	    activity.runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    // A refusal whose replaced town does not exist gets no notification.
		    if (!refuseOfTownReplacement.replacedTownExists()) {
			return;
		    }
		    notifyAboutChosenTownUpdateWith(refuseOfTownReplacement);
		}
	    });

	    return true;
	}

	@Override
	public void onStartedInstalling() {
	}

	@Override
	public void onFinishedInstalling() {
	}

	@Override
	public void onTownFailedInstalling(TownDescriptor townDescriptor, TownManipulationFailReason failReason,
		Throwable throwable) {
	}

	@Override
	public void onTownInstalled(TownDescriptor townDescriptor) {
	}

	@Override
	public void onTownInstallingFinished(TownDescriptor townDescriptor) {
	}

	@Override
	public void onTownInstallingProgress(TownDescriptor townDescriptor, int progress, String message) {
	}

	@Override
	public void onTownInstallingStarted(TownDescriptor townDescriptor) {
	}
    };

    private void notifyAboutChosenTownUpdateWith(TownReplacementData townReplacementData) {
	// The updater must hold the replacement data before the restart notification is built, because
	// the notification's action calls updateCurrentTown on it.
	ChosenTownUpdater.instance().prepareUpdateOf(townReplacementData);
	Notification notification = NotificationsFactory.createUpdatedTownNeedsRestartNotification(activity);
	displayNotification(notification);
    }

    public Notificator() {
    }

    public void startFor(final Activity activity, final NotificatorListener listener) {
	this.listener = listener;
	this.activity = activity;
	// The displayer needs both the root content view and the notification layout, so this
	// activity's layout must contain notification_layout.
	notificationDisplayer = new NotificationsDisplayer(activity.findViewById(android.R.id.content),
		activity.findViewById(R.id.notification_layout));
	// Registered on every start; pause removes the same listener instance.
	TownsInstallingService.addListener(townInstallingListener);
	ChosenTownUpdater chosenTownUpdater = ChosenTownUpdater.instance();
	if (chosenTownUpdater.getStatus() == ChosenTownUpdater.Status.UpdatePrepared) {
	    TownReplacementData chosenTownReplacementData = ChosenTownUpdater.instance().getChosenTownReplacementData();
	    // If the status says prepared but no data is held, nothing is shown.
	    if (chosenTownReplacementData != null) {
		notifyAboutChosenTownUpdateWith(chosenTownReplacementData);
	    }
	} else if (chosenTownUpdater.getStatus() == ChosenTownUpdater.Status.WaitingForUserNotification) {
	    displayNotification(NotificationsFactory.createTownFinishedUpdatingNotification(activity,
		    activity.findViewById(R.id.notification_layout)));
	} else if (RemoteRequestsFrequencyController.shouldPerformRequestToServer(activity)) {
	    // The server refresh runs on a pool thread. If update returns false, the request is not
	    // recorded and no version check runs this time.
	    ThreadPool.execute(new Runnable() {
		@Override
		public void run() {
		    if (ManagerOfUpdatableData.update()) {
			// Recording only successful refreshes lets the next start retry at once after a
			// failure.
			RemoteRequestsFrequencyController.onRequestToServerPerformed(activity);
			processNotificationsForUpdatableData();
		    }
		}
	    });
	} else {
	    processNotificationsForUpdatableData();
	}
    }

    /**
     * Runs on the pool thread or the UI thread; displayNotification handles the thread switch.
     */
    private void processNotificationsForUpdatableData() {
	String myVersion = getCurrentApplicationVersion();
	String lastVersion = ManagerOfUpdatableData.getRemoteApplicationVersion();

	boolean remoteVersionIsNewer = false;
	boolean possibleToCompareVersions = true;
	try {
	    // Versions are compared as floats. For "2.1" against "2.0" the result is newer, while for
	    // "1.10" against "1.9" it is 1.1 < 1.9, so not newer. A null or unparsable string such as
	    // "1.2.3" throws, so the comparison is marked impossible.
	    remoteVersionIsNewer = Float.valueOf(lastVersion) > Float.valueOf(myVersion);
	} catch (Exception e) {
	    possibleToCompareVersions = false;
	}
	
	Log.i("4geo", String.format("My version: %s, Last version: %s", myVersion, lastVersion));
	boolean needsUpdate = !StringUtils.isBlank(myVersion) && !StringUtils.isBlank(lastVersion)
		&& possibleToCompareVersions && remoteVersionIsNewer;
	if (needsUpdate) {
	    Notification notification = NotificationsFactory.createApplicationUpdateNotification(activity);
	    displayNotification(notification);
	} else {
	    // An analytics event records version strings that could not be parsed, including a null
	    // from either source.
	    if (!possibleToCompareVersions) {
		String invalidVersionsLabel = String.format("%s. Remote version: %s; Current version: %s", 
			activity.getString(R.string.ga_label_application_version_not_castable),
			lastVersion, myVersion);
		GoogleAnalytics.sendEvent(activity, activity.getString(R.string.ga_category_application_version_cast), 
			activity.getString(R.string.ga_action_application_version_cast_attempt), invalidVersionsLabel);
	    }
	    // Town data is checked only when no app update is shown and no town install is running.
	    // Installed towns from the towns folder are compared with the cached remote versions.
	    if (!TownsInstallingService.isInstallingInProgress()) {
		if (ManagerOfUpdatableData.isUpdateForAnyOfTownsAvailable(Configuration.searchForTowns(Configuration.getTownsFolder()))) {
		    Notification notification = NotificationsFactory.createDatabaseUpdateAvailableNotification(activity);
		    displayNotification(notification);
		}
	    }
	}

    }

    private void displayNotification(final Notification notification) {
	// Posted to the UI thread because callers include the pool thread and the service callback.
	activity.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
		notificationDisplayer.display(notification);
		notifyListeners(notification);
	    }
	});
    }

    private void notifyListeners(Notification notification) {
	if (listener != null) {
	    listener.onNotified(notification);
	}
    }

    /**
     * Returns this package's versionName, or null if the package manager cannot find it.
     */
    private String getCurrentApplicationVersion() {
	try {
	    PackageManager packageManager = activity.getPackageManager();
	    PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
	    return packageInfo.versionName;
	} catch (PackageManager.NameNotFoundException e) {
	    Log.e("4geo", "NameNotFoundException occured in " + getClass().toString());
	}

	return null;
    }

    /**
     * Stops refusal callbacks until startFor registers the listener again.
     */
    public void pause() {
	TownsInstallingService.removeListener(townInstallingListener);
    }

}
