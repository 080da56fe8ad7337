/*
 * Screen that lists installed towns and towns available for download, and starts their
 * installation. onStart builds the adapter and its elements editor, links them as listeners (the
 * editor notifies the adapter, which notifies this activity) and subscribes to
 * TownsInstallingService. It then refreshes update and download data on a ThreadPool thread.
 * onStop reverses those links and sets every UI field to null. Callbacks from the service, the
 * refresh runnable and background tasks can arrive after that, so each one checks those fields for
 * null before using them.
 */
package ru.pellatec.towns.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

import ru.pellatec.LoadingActivity;
import ru.pellatec.ParcelableActivityData;
import ru.pellatec.PreferencesActivity;
import ru.pellatec.R;
import ru.pellatec.impl.CommonActivity;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.indexscreen.IndexActivity;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.OnUiThreadRunner;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.towns.ChosenTownUpdater;
import ru.pellatec.towns.DownloadableTownsReceiver;
import ru.pellatec.towns.TownUpdateData;
import ru.pellatec.towns.TownsRemover;
import ru.pellatec.towns.services.TownManipulationFailReason;
import ru.pellatec.towns.services.TownReplacementData;
import ru.pellatec.towns.services.TownsInstallingService;
import ru.pellatec.towns.services.TownsInstallingServiceListener;

/**
 * Activity displays a list of towns in "Download Towns" mode. 
 * 
 *
 */
public final class TownsActivity extends CommonActivity implements TownsAdapterListener, TownsInstallingServiceListener,
                                                                   OnUiThreadRunner, TownsActivityUpdateDataRunnable.Listener {
    /**
     * Used only to re-add a removed town to the downloadable part of the list.
     */
    private final DownloadableTownsReceiver downloadableTownsReceiver = new DownloadableTownsReceiver();

    private Toast failToast;
    private ListView townsListView;
    private TownsAdapter townsAdapter;
    private TownsAdapterElementsEditor townsAdapterEditor;
    private TownsActivityUpdateDataRunnable updateDataRunnable;
    private TownsActivityDownloadButtonOnClickListener downloadButtonOnClickListener;
    
    /**
     * Passed to the download button listener, which runs it only after checking that there is
     * enough free cache space.
     */
    private final Runnable townsInstallationStarter = new Runnable() {
        @Override
        public void run() {
            // The adapter is null after onStop, and then nothing is started.
            if (townsAdapter != null) {
                Collection<TownDescriptor> checkedTowns = townsAdapter.getCheckedTowns();
                // The checked towns are copied into an ArrayList because
                // putParcelableArrayListExtra accepts only that type.
                ArrayList<TownDescriptor> townsToInstall = new ArrayList<TownDescriptor>(checkedTowns);

                Intent intent = new Intent(TownsActivity.this, TownsInstallingService.class);
                intent.putParcelableArrayListExtra("ru.pellatec.towns.services.TownUpdateService.TOWNS_DESCRIPTORS_BUNDLE", townsToInstall);
                startService(intent); 
            }
        }
    };
    
    public static void startBy(Activity callerActivity) {
        // When ChosenTownUpdater already holds a prepared update, it applies that update first. It
        // then opens LoadingActivity with TownsActivity as the activity data under the on-finish
        // extra, instead of opening this screen directly.
        boolean isUpdatePrepared = ChosenTownUpdater.instance().getStatus() == ChosenTownUpdater.Status.UpdatePrepared;
        if (isUpdatePrepared == false) {
            callerActivity.startActivity(new Intent(callerActivity, TownsActivity.class));
        } else {
            ChosenTownUpdater.instance().updateCurrentTown(callerActivity, TownsActivity.class);
            
            Intent loadingActivityIntent = new Intent("ru.pellatec.LoadingActivity.LOADING");
            loadingActivityIntent.setClass(callerActivity, LoadingActivity.class);
            ParcelableActivityData activityData = new ParcelableActivityData(TownsActivity.class);
            loadingActivityIntent.putExtra("ru.pellatec.LoadingActivity.BUNDLE_ACTIVITY_ON_FINISH", activityData);
            
            callerActivity.startActivity(loadingActivityIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.towns_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            case R.id.close:
                moveTaskToBack(true);
                handled = true;
                break;

            case R.id.menu_options: {
                Intent i = new Intent(getApplicationContext(), PreferencesActivity.class);
                i.setAction(PreferencesActivity.SHOW);
                startActivity(i);
                handled = true;
                break;
            }
        }
        
        return handled;
    }
    
    @Override
    protected void onStop() {
        super.onStop();

        // Listeners are detached before the fields are cleared. The null fields then make late
        // callbacks return early, and a background start task that has not run yet sees
        // updateDataRunnable as null and skips the refresh.
        townsAdapterEditor.clear();
        townsAdapterEditor.removeListener(townsAdapter);
        townsAdapter.removeListener(TownsActivity.this);
        TownsInstallingService.removeListener(TownsActivity.this);

        failToast = null;
        townsListView = null;
        townsAdapter = null;
        townsAdapterEditor = null;
        updateDataRunnable = null;
        downloadButtonOnClickListener = null;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.towns_view);
    }

    @SuppressLint("ShowToast")
    @Override
    protected void onStart() {
        super.onStart();
        
        // One toast is created with empty text and reused, and its text is set before each show.
        // Creating it without calling show is why the lint warning is suppressed.
        failToast = Toast.makeText(TownsActivity.this, "", Toast.LENGTH_LONG);
        
        TownsInstallingService.addListener(this);
        
        townsAdapterEditor = new TownsAdapterElementsEditor(this);
        townsAdapter = new TownsAdapter(this, this, 0, new ArrayList<TownsAdapterElement>());

        townsAdapterEditor.addListener(townsAdapter);
        townsAdapter.addListener(TownsActivity.this);
        
        //Add already installed towns and start updating other data
        List<TownDescriptor> installedTowns = Configuration.searchForTowns(Configuration.getTownsFolder());
        // Installed towns are read from the towns folder and added at once. Downloadable towns and
        // update sizes come later from the background refresh.
        townsAdapterEditor.addInstalledTowns(installedTowns);
        
        townsListView = (ListView) findViewById(R.id.townsList);
        townsListView.setAdapter(townsAdapter);
        townsListView.setClickable(true);
        
        registerForContextMenu(townsListView);
        
        updateDataRunnable = new TownsActivityUpdateDataRunnable(this, townsAdapterEditor, this);
        // The download listener shares this toast and the installation starter, so its failure
        // messages use the same toast.
        downloadButtonOnClickListener = new TownsActivityDownloadButtonOnClickListener(this, this, townsAdapter, failToast, townsInstallationStarter);
        
        findViewById(R.id.downloadButtonLayout).setOnClickListener(downloadButtonOnClickListener);
        findViewById(R.id.downloadButton).setOnClickListener(downloadButtonOnClickListener);
        
        // The refresh uses the network and runs off the UI thread. Once it finishes, towns that
        // the service is already installing are marked as downloading, for example when the screen
        // is reopened during an installation.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (updateDataRunnable != null) {
                    updateDataRunnable.run();
                    
                    if (TownsInstallingService.isInstallingInProgress()) {
                        onStartedInstalling();
                    }
                }
            }
        });
    }
    
    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // A context menu is offered only for installed-town rows, and it has a single remove
        // action.
        if (v.getId() == R.id.townsList) {
            ListView lv = (ListView) v;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            
            TownsAdapterElement clickedItem = (TownsAdapterElement) lv.getItemAtPosition(info.position);

            if (clickedItem instanceof TownsAdaptersInstalledTown) {
                final TownsAdaptersInstalledTown townItem = (TownsAdaptersInstalledTown) clickedItem;
                
                menu.add(getString(R.string.to_remove)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The town's files are removed and its row is dropped at once. Finding
                        // whether the town can be downloaded again needs the network, so that runs
                        // on the pool.
                        TownsRemover.removeTown(townItem.getTownId(), TownsActivity.this);
                        townsAdapterEditor.removeInstalledTown(townItem.getTownDescriptor());
                        
                        ThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                moveInstalledTownToDownloadableTowns(townItem);
                            }
                        });
                        
                        return true;
                    }
                });
            }
        }
    }
    
    /**
     * Fetches the whole downloadable list with an empty exclusion list so the town just removed is
     * included, then adds only the entry with a matching id. If the request fails, the error is
     * logged and the town stays off the list.
     */
    private void moveInstalledTownToDownloadableTowns(TownsAdaptersInstalledTown townItem) {
        Collection<TownUpdateData> allDownloadable;
        try {
            allDownloadable = downloadableTownsReceiver.getDownloadableTownsWithout(Collections.<TownDescriptor>emptyList());
        } catch (HttpException e) { 
            //TODO handle
            Log.e("4geo", "Could not receive downlodabale towns for list updating!", e);
            return;
        }
        
        for (TownUpdateData updateData : allDownloadable) {
            // The editor is read into a local on each pass because onStop may set the field to
            // null while this loop runs on a pool thread.
            TownsAdapterElementsEditor editor = townsAdapterEditor;
            if ((editor != null) && (updateData.getTownDescriptor().getTownId() == townItem.getTownId())) {
                editor.addDownloadableTown(updateData);
            }
        }
    }
    
    @Override
    public void onInstalledTownClicked(long townId) {
        // A town with a corrupted database is not opened, and the user is asked to download the
        // latest version instead.
        if (Configuration.getInstance().isTownDatabaseCorrupted(townId)) {
            Toast.makeText(this, getString(R.string.download_the_latest_database_version), 
                           Toast.LENGTH_LONG).show();
            return;
        }
        
        boolean loaded = Configuration.loadTown(TownsActivity.this, townId);
        
        Intent intent;
        // A successful load goes to LoadingActivity, and a failed one falls back to IndexActivity.
        // finish removes this screen from the back stack in both cases.
        if (loaded) {
            intent = new Intent("ru.pellatec.LoadingActivity.LOADING");
            intent.setClass(this, LoadingActivity.class);
        } else {
            intent = new Intent();
            intent.setClass(this, IndexActivity.class);
        }
        
        startActivity(intent);
        finish();
    }

    @Override
    public void onTownInstalled(TownDescriptor town) {
        // On success the row's loading text is hidden and the row is marked as downloaded.
        if (townsAdapterEditor != null) {
            townsAdapterEditor.hideLoadingTextOfElementWith(town);
            townsAdapterEditor.markAsDownloadedElementWith(town);
        }
    }

    @Override
    public void onTownFailedInstalling(TownDescriptor town, TownManipulationFailReason reason, Throwable throwable) {
        if (townsAdapterEditor != null) {
            // On failure only the loading text is hidden, so the row keeps its downloadable state.
            townsAdapterEditor.hideLoadingTextOfElementWith(town);
            showToast(reason);
            logFail(town, reason, throwable);
        }
    }
    
    private void showToast(final TownManipulationFailReason reason) {  
        // The toast is posted with runOnUiThread so it is touched on the UI thread whichever
        // thread delivered the callback. failToast is null after onStop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (failToast != null) { 
                    failToast.setText(reason.getReason());
                    failToast.show();
                }
            }
        });
    }
    
    private void logFail(TownDescriptor town, TownManipulationFailReason reason, Throwable throwable) {
        // The throwable's message is appended only when a throwable is given, otherwise the suffix
        // is empty.
        String message = (throwable != null ? ", throwable: " + throwable.getMessage() : "");
        
        Log.e("4geo", "Failed installing a town, id: " + town.getTownId() + 
                      ", name: " + town.getTownName() + 
                      ", reason: " + reason + message);
    }
    
    @Override
    public boolean consumeCurrentTownReplacmentRefuse(TownReplacementData replacementData) {
        // The refused replacement is handed to ChosenTownUpdater and applied quietly in place.
        // When that yields a town, the row is updated exactly as for a normal installation.
        ChosenTownUpdater chosenTownUpdater = ChosenTownUpdater.instance();
        chosenTownUpdater.prepareUpdateOf(replacementData);
        
        TownDescriptor updatedTown = chosenTownUpdater.updateCurrentTownQuietly(this);
        if (updatedTown != null) {
            onTownInstalled(updatedTown);
        }
        
        // Always reports the refusal as consumed.
        return true;
    }
    
    @Override
    public void onStartedInstalling() {
        if (townsAdapterEditor != null) {
            // Asks the service which towns are in progress and shows those rows as downloading.
            Collection<TownDescriptor> beingInstalledTowns = TownsInstallingService.getBeingInstalledTowns();
            townsAdapterEditor.setDownloadingTownsStatus(beingInstalledTowns);
        }
    }

    @Override
    public void onFinishedInstalling() {
        // Both fields are checked because onStop sets them to null. The editor's status and
        // downloadable rows are reset while the refresh is queued on the pool.
        if ((updateDataRunnable != null) && (townsAdapterEditor != null)) {
            ThreadPool.execute(updateDataRunnable);

            townsAdapterEditor.unsetStatus();
            townsAdapterEditor.clearDownloadableTowns();
            
            ThreadPool.execute(updateDataRunnable);
        }
        
        // Unchecking runs on the UI thread, so all selections are cleared once installation has
        // finished.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // May run after onStop, when townsAdapter is null.
                if (townsAdapter != null) {
                    townsAdapter.uncheckElements();
                }
            }
        });
    }

    @Override
    public void notifyUiDataChanged() {
        // The adapter is null after onStop.
        if (townsAdapter != null) {
            townsAdapter.notifyDataSetChanged();
        }
    }
    
    @Override
    public void onInternetConnectionFailed() {
        if (townsAdapterEditor != null) {
            // The list shows an internet-unavailable state whose click queues the same refresh
            // runnable again on the pool.
            townsAdapterEditor.setInternetUnavailableStatus(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThreadPool.execute(updateDataRunnable);
                }
            });
        }
    }

    @Override
    public void onUpdateAvailable(Collection<TownUpdateData> updateDatas) {
        if ((townsAdapter == null) || (townsListView == null)) {
            //activity work was finished
            return;
        }
        
        // The descriptors of towns that have updates are collected, and their rows are checked. A
        // following press of the download button then includes them.
        List<TownDescriptor> towns = new ArrayList<TownDescriptor>(updateDatas.size());
        for (TownUpdateData updateData : updateDatas) {
            towns.add(updateData.getTownDescriptor());
        }
        
        townsAdapter.checkElements(towns);
    }

    @Override
    public void onTownInstallingStarted(TownDescriptor town) {
        // A progress event may arrive after onStop, when the adapter is null.
        if (townsAdapter != null) {
            townsAdapter.onTownsInstallingStarted(town);
        }
    }

    @Override
    public void onTownInstallingFinished(TownDescriptor town) {
        // The same null guard is used as for the installing-started event.
        if (townsAdapter != null) {
            townsAdapter.onTownInstallingFinished(town);
        }
    }

    @Override
    public void onTownInstallingProgress(final TownDescriptor town, final int progress, final String downloadSpeed) {
        // Progress and speed are forwarded unchanged, and the adapter ignores nothing here beyond
        // the null check.
        if (townsAdapter != null) {
            townsAdapter.onTownInstallingProgress(town, progress, downloadSpeed);
        }
    }
}
