/*
 * Drives the splash screen for a single town: it downloads the town if needed, installs it, then
 * opens the map. loadBase fetches the downloadable towns on a pool thread and picks the one with
 * townId. It checks free cache space, then starts TownsInstallingService for that town. Progress
 * and failure arrive through the listener callbacks and are posted to the splash views on the UI
 * thread. start() must register the listener before installation begins, and stop() removes it.
 * The constructor looks up the splash views, so the activity's layout must already be set.
 */
package ru.pellatec;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.apache.http.HttpException;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.IO;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.DownloadableTownsReceiver;
import ru.pellatec.towns.TownUpdateData;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownReplacementData;
import ru.pellatec.towns.services.TownsInstallingService;
import ru.pellatec.towns.services.TownsInstallingServiceListener;

public class SingleTownBootstrap implements Bootstrap, TownsInstallingServiceListener {
    private long townId;

    private TextView splashMessage;

    private ProgressBar splashProgress;

    /**
     * Set only by a failure callback and never cleared, so a later onFinishedInstalling never
     * loads the town or redirects.
     */
    private boolean hasTownInstallingError = false;

    private Activity context;

    SingleTownBootstrap(Activity context, long townId) {
        this.context = context;
        this.townId = townId;
        this.splashMessage = (TextView)context.findViewById(R.id.splash_message);
        this.splashProgress = (ProgressBar)context.findViewById(R.id.splash_progress);
    }

    @Override
    public void onTownInstalled(TownDescriptor town) {
    }

    @Override
    public void onTownFailedInstalling(TownDescriptor town, final TownManipulationFailReason failReason, Throwable e) {
        this.hasTownInstallingError = true;
        // Views are changed through runOnUiThread, so this callback may come from any thread.
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashMessage.setText(failReason.getReason());
                splashProgress.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onTownInstallingFinished(TownDescriptor town) {
    }

    @Override
    public boolean consumeCurrentTownReplacmentRefuse(TownReplacementData data) {
        // Answers a refused replacement by updating the current town quietly through
        // ChosenTownUpdater, and always reports the refusal as consumed.
        ChosenTownUpdater updater = ChosenTownUpdater.instance();
        updater.prepareUpdateOf(data);
        TownDescriptor town = updater.updateCurrentTownQuietly(context);
        if (town != null) {
            this.onTownInstalled(town);
        }
        return true;
    }

    @Override
    public void onStartedInstalling() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onTownInstallingStarted(TownDescriptor town) {
    }

    @Override
    public void onFinishedInstalling() {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!hasTownInstallingError) {
                    splashProgress.setVisibility(View.INVISIBLE);
                    splashMessage.setText(R.string.data_loading_in_progress);
                    // If the town loads from local data, the map opens. Otherwise the town is
                    // downloaded again through load().
                    if (Configuration.loadTown(context, townId)) {
                        redirect();
                    } else {
                        load();
                    }
                }
            }
        });
    }

    @Override
    public void onTownInstallingProgress(TownDescriptor town, final int progress, final String description) {
        this.context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                splashMessage.setText(description);
                splashProgress.setProgress(progress);
            }
        });
    }

    @Override
    public void start() {
        TownsInstallingService.addListener(this);
    }

    @Override
    public void stop() {
        TownsInstallingService.removeListener(this);
    }

    @Override
    public void loadBase() {
        this.load();
    }

    private void load() {
        // Failures are thrown as IllegalStateException with a user-facing message, which the
        // Exception callback below shows in the splash.
        ThreadPool.submit(new Callable<TownDescriptor>() {
            @Override
            public TownDescriptor call() {
                Collection<TownUpdateData> towns;
                try {
                    DownloadableTownsReceiver receiver = new DownloadableTownsReceiver();
                    // An empty exclusion list means every downloadable town is considered.
                    towns = receiver.getDownloadableTownsWithout(Collections.<TownDescriptor>emptyList());
                } catch (HttpException e) {
                    throw new IllegalStateException(context.getString(R.string.connection_error_has_occured));
                }


                long townSize = 0;
                TownDescriptor town = null;

                for (TownUpdateData townData : towns) {
                    TownDescriptor current = townData.getTownDescriptor();
                    // The first entry with a matching id is used.
                    if (current.getTownId() == townId) {
                        townSize = townData.getUnpackedSize();
                        town = current;
                        break;
                    }
                }

                if (town == null) {
                    throw new IllegalStateException(context.getString(R.string.connection_error_has_occured));
                }

                // Rejects even an exact fit: an unpacked size of 500 with 500 free fails, because
                // the check uses >=.
                if (townSize >= IO.freeCacheSpace()) {
                    throw new IllegalStateException(context.getString(R.string.not_enough_of_free_space));
                }

                return town;
            }
        }, new ThreadPool.AsyncResult<TownDescriptor>() {
            @Override
            public void completeWith(TownDescriptor town) {
                // Starts installation of the single chosen town. Its progress comes back through
                // this listener's callbacks.
                Intent intent = new Intent(context, TownsInstallingService.class);
                ArrayList<TownDescriptor> towns = new ArrayList<>(Collections.singletonList(town));
                intent.putParcelableArrayListExtra("ru.pellatec.towns.services.TownUpdateService.TOWNS_DESCRIPTORS_BUNDLE", towns);
                context.startService(intent);
            }
        }, new ThreadPool.AsyncResult<Exception>() {
            @Override
            public void completeWith(final Exception e) {
                Log.e("4geo", e.getMessage());
                splashMessage.setText(e.getMessage());
                splashProgress.setVisibility(View.GONE);
            }
        }, new Handler(this.context.getMainLooper()));
    }

    private void redirect() {
        Intent intent = new Intent(this.context, MapActivity.class);
        // Opens the map with its last-position action and finishes the splash activity so it
        // leaves the back stack.
        intent.setAction("ru.pellatec.mapactivity.MapActivity.INTENT_SHOW_LAST_POSITION");
        context.startActivity(intent);
        context.finish();
    }
}
