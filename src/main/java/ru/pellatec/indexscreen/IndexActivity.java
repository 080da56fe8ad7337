/*
 * Home screen for the chosen town. onCreate sends the user to town selection if no town is set;
 * otherwise it wires the navigation buttons, starts a route-search availability check and starts
 * two background checks, one for an app update and one for market availability. A small monitor
 * object hands the update result from the first check to the second. onResume asks for base
 * updates off the UI thread and registers with TownsInstallingService, whose callbacks move the
 * update-progress dialog through its states on the UI thread. The fields installingService,
 * installingErrorOccurred and townUpdatingFinished link the update button, the service callbacks
 * and the dialog's single negative button.
 */
package ru.pellatec.indexscreen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpException;

import ru.pellatec.Mobile4geo;
import ru.pellatec.PreferencesActivity;
import ru.pellatec.R;
import ru.pellatec.TagGroupActivity;
import ru.pellatec.impl.CommonMenuActivity;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.impl.search.ui.SearchActivity;
import ru.pellatec.impl.search.ui.SearchActivityTemplate;
import ru.pellatec.indexscreen.notifications.ApplicationUpdateChecker;
import ru.pellatec.indexscreen.notifications.Notification;
import ru.pellatec.indexscreen.notifications.NotificationsDisplayer;
import ru.pellatec.indexscreen.notifications.NotificationsFactory;
import ru.pellatec.indexscreen.notifications.Notificator;
import ru.pellatec.indexscreen.notifications.NotificatorListener;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.CheckRouteSearchAvailableTask;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.RouteSearchActivity;
import ru.pellatec.motorcarroute.RouteTipsAdapter;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.system.SearchTextHolder;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.TownUpdateData;
import ru.pellatec.towns.UpdatableTownsReceiver;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownReplacementData;
import ru.pellatec.towns.services.TownsInstallingService;
import ru.pellatec.towns.services.TownsInstallingServiceListener;
import ru.pellatec.towns.ui.TownsActivity;
import ru.pellatec.view.MapView;

public class IndexActivity extends CommonMenuActivity implements NotificatorListener, CheckRouteSearchAvailableTask.Listener, TownsInstallingServiceListener, AppUpdateDialog.ResultListener {
    /**
     * Percent scale of the update-progress dialog. onFinishedInstalling also uses it as the final
     * value.
     */
    private static final int PROGRESS_MAX = 100;
    private ProgressDialog updateBaseDialog;
    private Button buttonUpdatebase;
    private View routeSearchLayout;
    private ProgressDialog checkProgressDialog;
    private CheckRouteSearchAvailableTask checkTask;
    /**
     * This field and CANCEL are loaded from resources in onResume each time the screen resumes.
     */
    private String ROUTE_SEARCH_AVALIABLE_FOR_CURRENT_TOWN_IN_PROGRESS;
    private String CANCEL;
    /**
     * Built anew on each press of the update button. installingService is non-null only between
     * onServiceConnected and onServiceDisconnected, and the dialog's cancel path checks for that.
     */
    private ServiceConnection bindToInstallingService;
    private Messenger installingService;
    
    /**
     * Static and shared by all instances. When false, the town title and towns button get no
     * listener and the "more" control is hidden.
     */
    public static boolean IsMultiDirectoryApp = false;

    private final Notificator notificator = new Notificator();
    /**
     * Default for the "language" preference lookup in onResume when no language is saved.
     */
    private final String LANGUAGE_IS_NOT_SPECIFIED = "languageIsNotSpecified";

    private final UpdatableTownsReceiver updatableTownsReceiver = new UpdatableTownsReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no town chosen the method returns before setContentView, so none of the fields
        // below are set up in this instance.
        if (!Configuration.isTownChosen()) {
            TownsActivity.startBy(this);
            return;
        }
        SearchTextHolder.reset();

        setContentView(R.layout.index_view);

        // Shown when the route area is tapped while the availability check is still running.
        // onCheckFinished dismisses it.
        checkProgressDialog = new ProgressDialog(this);
        
        updateBaseDialog = new ProgressDialog(this);
        updateBaseDialog.setTitle(getString(R.string.updating));
        updateBaseDialog.setMax(PROGRESS_MAX);
        updateBaseDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the negative button is the only way to close the dialog. That button
        // means cancel during installing and OK after a successful finish.
        updateBaseDialog.setCancelable(false);
        updateBaseDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                updateBaseDialog.dismiss();
                // townUpdatingFinished is set only by onFinishedInstalling, so a press after
                // success shows the finished notification instead of cancelling.
                if (townUpdatingFinished) {
                    new NotificationsDisplayer(findViewById(android.R.id.content), findViewById(R.id.notification_layout)).display(NotificationsFactory.createTownFinishedUpdatingNotification(IndexActivity.this, findViewById(R.id.notification_layout)));
                } else if (installingService != null) {
                    try {
                        // asks the installing service to stop its work
                        installingService.send(Message.obtain(null, TownsInstallingService.CANCEL_SERVICE_MESSAGE, 0, 0));
                    } catch (final RemoteException e) {
                        // Failure to reach the service is only logged. The dialog has already been
                        // dismissed at this point.
                        Log.e("4geo", e.getMessage());
                    }
                }
            }
        });
        setupCheckProgressDialog();

        if (IsMultiDirectoryApp) {
            View.OnClickListener townsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TownsActivity.startBy(IndexActivity.this);
                }
            };
            findViewById(R.id.town_title_layout).setOnClickListener(townsClickListener);
            findViewById(R.id.towns_button).setOnClickListener(townsClickListener);
        } else {
            // Hidden with GONE, so it takes no layout space.
            findViewById(R.id.index_more).setVisibility(Button.GONE);
        }
        findViewById(R.id.directory_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, TagGroupActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.map_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexActivity.this, MapActivity.class);
                // SINGLE_TOP reuses an existing MapActivity if one is already at the top of the
                // task.
                intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        findViewById(R.id.preferences_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), PreferencesActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.clear_button).setVisibility(View.GONE);
        findViewById(R.id.speech_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.constructForSpeechRecognition(IndexActivity.this);                
            }
        });        
        buttonUpdatebase = (Button) findViewById(R.id.update_base);
        buttonUpdatebase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(IndexActivity.this,TownsInstallingService.class);
                // The service gets a one-element list holding only the chosen town under the extra
                // key it reads.
                intent.putParcelableArrayListExtra("ru.pellatec.towns.services.TownUpdateService.TOWNS_DESCRIPTORS_BUNDLE",new ArrayList<TownDescriptor>(Collections.singletonList(Configuration.getChosenTown())));
                IndexActivity.this.startService(intent);
                // Reset before each run, so onFinishedInstalling reports success unless
                // onTownFailedInstalling fires during this run.
                installingErrorOccurred = false;
                bindToInstallingService = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(final ComponentName className, final IBinder service) {
                        installingService = new Messenger(service);
                    }

                    @Override
                    public void onServiceDisconnected(final ComponentName className) {
                        installingService = null;
                    }
                };
                // Flags 0 means binding does not create the service. It was started just above by
                // startService, so the bind attaches to that running instance.
                IndexActivity.this.bindService(intent, bindToInstallingService, 0);
            }
        });
        IndexActivityTranslator.configure((ViewGroup) findViewById(android.R.id.content));
        routeSearchLayout = findViewById(R.id.route_search_layout);
        // Must run before the route listener is set, since that listener reads checkTask. A town
        // is chosen on this path, so checkTask is created here.
        routingCheckTown();
        routeSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the check is running, the wait dialog is shown instead. onCheckFinished
                // then opens route search if the result is positive.
                if (!checkTask.isCheckInProgress()) {
                    Intent intent = new Intent(IndexActivity.this, RouteSearchActivity.class);
                    startActivity(intent);
                } else {
                    checkProgressDialog.show();
                }
            }
        });

        // the market availability callback waits until the version check has reported
        final UpdateAvailability updateStatus = new UpdateAvailability();
        // Blocks its own thread until updateStatus is done. Only after that does it decide, on the
        // UI thread, whether to show the in-app update dialog or the manual-update alert.
        ThreadPool.AsyncResult<Boolean> marketAvailabilityCallback = new ThreadPool.AsyncResult<Boolean>() {
            @Override
            public void completeWith(final Boolean isMarketAvailable) {
                try {
                    synchronized (updateStatus) {
                        // done is checked before waiting, so a notify that has already happened is
                        // not waited for again.
                        if (!updateStatus.isDone())
                            updateStatus.wait();
                    }
                    // When the version check fails, the flag is stored as false, so the failure
                    // path marks the check done, wakes the waiter and no dialog appears.
                    if (updateStatus.isUpdateAvailable) {                            
                        // Dialogs must be built and shown on the UI thread. This callback has just
                        // blocked on a monitor, so it hands off with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isMarketAvailable) {
                                    AppUpdateDialog dialog = new AppUpdateDialog();
                                    dialog.setMessage(getString(R.string.update_application_available));
                                    dialog.show(getSupportFragmentManager(), "app_update_dialog");
                                } else {
                                        // Without market access, OK opens ManualUpdateActivity and
                                        // "later" just closes the alert.
                                        new AlertDialog.Builder(IndexActivity.this)
                                        .setMessage(R.string.play_market_isnt_available)
                                        .setPositiveButton(R.string.exit_dialog_ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                Intent intent = new Intent(IndexActivity.this, ManualUpdateActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                        .setNegativeButton(R.string.later, null)
                                        .show()
                                        ;
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {};
            }
        };

        // The success callback stores result.isNewer(), which also sets done, and then wakes the
        // waiting market callback. The two checks may finish in either order, and the done flag
        // handles both orders.
        ApplicationUpdateChecker.checkNewVersion(this,  
            new ThreadPool.AsyncResult<ApplicationUpdateChecker.APK>() {
                @Override
                public void completeWith(final ApplicationUpdateChecker.APK result) {
                    updateStatus.setUpdateAvailable(result.isNewer());
                    synchronized (updateStatus) {
                        updateStatus.notify();
                    }
                }
        },
            new ThreadPool.AsyncResult<Exception>() {
                @Override
                public void completeWith(final Exception result) {
                    synchronized (updateStatus) {
                        updateStatus.setUpdateAvailable(false);
                        updateStatus.notify();
                    }
                }
        },
            null);
        // Its result goes to marketAvailabilityCallback, which waits on updateStatus before
        // acting.
        ApplicationUpdateChecker.checkPlaymarketAvailable(this, marketAvailabilityCallback, null, null);
    }

    /**
     * Cancelable, unlike the update dialog, and its button only dismisses it. The check keeps
     * running, and onCheckFinished dismisses the dialog again harmlessly.
     */
    private void setupCheckProgressDialog() {
        checkProgressDialog.setTitle(R.string.please_wait);
        checkProgressDialog.setCancelable(true);
        checkProgressDialog.setMessage(ROUTE_SEARCH_AVALIABLE_FOR_CURRENT_TOWN_IN_PROGRESS);
        checkProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, CANCEL, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();                
            }
        });
    }

    /**
     * Becomes true only after an install run that finished without an error. From then on the
     * update dialog's button shows the finished notification.
     */
    private boolean townUpdatingFinished = false;
    
    /**
     * Checks the chosen town's motorcar and public-transport route folders. The layout stays
     * visible until onCheckFinished hides it on a negative result.
     */
    private void routingCheckTown() {
        if (!Configuration.isTownChosen()) {
            routeSearchLayout.setVisibility(View.GONE);
            return;
        }
        checkTask = new CheckRouteSearchAvailableTask();
        checkTask.addListener(this);
        checkTask.execute(new File[] {Configuration.getChosenTownMotorcarRouteFilesFolder(),Configuration.getChosenTownPublicTransportRouteFilesFolder()});
        routeSearchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so installing callbacks reach this screen only
        // while it is in the foreground.
        TownsInstallingService.addListener(this);

        // The lookup runs on a pool thread and the button is updated back on the UI thread. On an
        // HttpException the error is logged and the button stays as it was.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty result means no update for the chosen town, which hides the update
                    // button.
                    final Collection<TownUpdateData> update = updatableTownsReceiver.getUpdateDataFor(Collections.singletonList(Configuration.getChosenTown()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setBaseUpdateAvailable(!update.isEmpty());
                        }
                    });
                } catch (HttpException e) {
                    Log.e("4geo", String.valueOf(e.getMessage()), e);
                }
            }
        });
        ROUTE_SEARCH_AVALIABLE_FOR_CURRENT_TOWN_IN_PROGRESS  = Mobile4geo.getAppContext().getString(R.string.route_search_avaliable_for_current_town_in_progress);
        CANCEL = Mobile4geo.getAppContext().getString(R.string.cancel);
        // Paused again in onPause. Its notifications arrive through onNotified.
        this.notificator.startFor(this,this);
        SearchTextHolder.reset();
        final TextView view = (TextView) findViewById(R.id.search_box_edittext);
        // The box cannot be typed into. A tap opens SearchActivity, and the text passed along is
        // the empty string set below.
        view.setFocusableInTouchMode(false);
        view.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                startSearchActivity();
            }
        });
        view.setText("");

        // If the town was cleared while this screen was away, the activity backs out before
        // reading town names.
        if (!Configuration.isTownChosen()) {
            onBackPressed();
            return;
        }
        ((TextView) findViewById(R.id.town_title))
            .setText(Configuration.getChosenTown().getTownName());
        ((TextView) findViewById(R.id.map_of_town_title))
        .setText(Configuration.getChosenTown().getTownName());

        // The saved language is applied again on every resume, before localizeView, so language
        // changes made in preferences show up on return.
        Mobile4geo.changeLanguage(
            PreferenceManager.getDefaultSharedPreferences(this).
            getString("language", LANGUAGE_IS_NOT_SPECIFIED)
        );
        localizeView();
    }
    
    private void startSearchActivity() {
        String searchText = ((TextView) findViewById(R.id.search_box_edittext)).
            getText().toString();
        SearchActivity.constructFrom(new SearchActivityTemplate(searchText, true), this);        
    }

    @Override
    protected void onPause() {
        super.onPause();
        TownsInstallingService.removeListener(this);
        this.notificator.pause();
    }

    @Override
    public void onNotified(final Notification notification) {
        // May be called off the UI thread. It refreshes translated text views and several cached
        // string resources, and clears the route manager cache.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                IndexActivityTranslator.updateTextViews(IndexActivity.this, notification);
                HumanizeToolkit.refreshStringResources();
                EndPoint.refreshStringResources();
                RouteTipsAdapter.refreshStringResources();
                MapView.getRouteManager().clearChache();
            }
            
        });
    }

    @Override
    public void onCheckFinished(boolean result) {
        // A showing wait dialog means the user tapped route search during the check, so a positive
        // result opens it right away.
        if (result) {
            routeSearchLayout.setVisibility(View.VISIBLE);
            if (checkProgressDialog.isShowing()) {
                startActivity(new Intent(this, RouteSearchActivity.class));
            }
        } else {
            // INVISIBLE keeps the layout's space, unlike the GONE used when no town is chosen.
            routeSearchLayout.setVisibility(View.INVISIBLE);
        }
        checkProgressDialog.dismiss();
    }

    @Override
    public void onTownInstallingStarted(TownDescriptor town) {

    }

    @Override
    public void onTownFailedInstalling(TownDescriptor town, TownManipulationFailReason reason, Throwable e) {
        // Set on the calling thread before the UI update is posted. onFinishedInstalling reads it
        // to skip the success state.
        installingErrorOccurred = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The failure reason replaces the dialog title. The button keeps its cancel label
                // and behaviour.
                updateBaseDialog.setTitle(reason.getReason());
            }
        });
    }
    
    private boolean installingErrorOccurred;

    @Override
    public void onTownInstalled(TownDescriptor town) {
        
    }

    @Override
    public boolean consumeCurrentTownReplacmentRefuse(TownReplacementData data) {
        // The replacement data goes to ChosenTownUpdater, which updates the current town quietly.
        // onTownInstalled runs only if it returns a town, and true is returned in every case.
        ChosenTownUpdater updater = ChosenTownUpdater.instance();
        updater.prepareUpdateOf(data);
        TownDescriptor town = updater.updateCurrentTownQuietly(this);
        if (town != null)
            onTownInstalled(town);
        return true;
    }

    @Override
    public void onStartedInstalling() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {                
                // The dialog is shown first, then progress is reset to 0, so a reused dialog does
                // not show the last run's value.
                updateBaseDialog.show();
                updateBaseDialog.setProgress(0);
                updateBaseDialog.setTitle(R.string.loading);
            }
        });
    }

    @Override
    public void onFinishedInstalling() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {                
                // After an error, nothing changes here and the dialog keeps the failure title.
                if (!installingErrorOccurred) {
                    updateBaseDialog.setTitle(getString(R.string.update_done_major));
                    updateBaseDialog.setProgress(PROGRESS_MAX);
                    // Relabels the same negative button as OK. With townUpdatingFinished set,
                    // pressing it shows the finished notification.
                    updateBaseDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setText(R.string.exit_dialog_ok);
                    buttonUpdatebase.setVisibility(Button.INVISIBLE);
                    townUpdatingFinished = true;
                }
            }
        });
    }


    @Override
    public void onTownInstallingProgress(TownDescriptor town,final int percent, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateBaseDialog.setTitle(text);
                // percent is expected on the 0 to PROGRESS_MAX scale set on the dialog.
                updateBaseDialog.setProgress(percent);
            }
        });
    }

    @Override
    public void onTownInstallingFinished(TownDescriptor town) {
    }

    /**
     * Handoff between the version-check callbacks and marketAvailabilityCallback, which use this
     * instance as the monitor for wait and notify.
     */
    private static class UpdateAvailability {
        private boolean isUpdateAvailable = false;
        private boolean done = false;

        public boolean isUpdateAvailable() {
		    return isUpdateAvailable;
	    }
	
	    /**
	     * Storing the value also marks the check done. The waiter uses done to decide whether to
	     * wait.
	     */
	    public void setUpdateAvailable(boolean isUpdateAvailable) {
		    this.isUpdateAvailable = isUpdateAvailable;
            this.done = true;
	    }

        public boolean isDone() {
            return done;
        }
    }

    private void setBaseUpdateAvailable(boolean result) {
        // INVISIBLE keeps the button's space in the layout.
        buttonUpdatebase.setVisibility(result ? Button.VISIBLE : Button.INVISIBLE);
    }

    @Override
    public boolean onUpdateFromPlayMarket(AppUpdateDialog dialog) {
        String appPackageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
        return true;
    }

    @Override
    public boolean onUpdateManually(AppUpdateDialog dialog) {
        // ManualUpdateActivity starts after a 300 ms delay on the thread pool. Returning true
        // reports the choice as handled.
        ThreadPool.executeLater(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(IndexActivity.this, ManualUpdateActivity.class);
                    startActivity(intent);
                }
            },
            300, TimeUnit.MILLISECONDS);
        return true;
    }

    @Override
    public boolean onCancelUpdate(AppUpdateDialog dialog) {
        // Cancelling does nothing beyond returning true.
        return true;
    }

}
