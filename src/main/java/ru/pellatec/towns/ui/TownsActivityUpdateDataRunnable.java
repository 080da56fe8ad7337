/*
 * Refreshes the towns list from the server. It shows a loading status, scans the towns folder for
 * installed towns, then asks one receiver for update data and another for downloadable towns not
 * yet installed. It applies the results to the editor and the listener. It blocks on the network,
 * and the activity runs it on ThreadPool threads.
 */
package ru.pellatec.towns.ui;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import org.apache.http.HttpException;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.ContextRunnable;
import ru.pellatec.towns.DownloadableTownsReceiver;
import ru.pellatec.towns.TownUpdateData;
import ru.pellatec.towns.UpdatableTownsReceiver;

final class TownsActivityUpdateDataRunnable extends ContextRunnable {
    private final DownloadableTownsReceiver downloadableTownsReceiver = new DownloadableTownsReceiver();
    private final UpdatableTownsReceiver updatableTownsReceiver = new UpdatableTownsReceiver();

    private final TownsAdapterElementsEditor townsAdapterEditor;
    private final Listener listener;

    public TownsActivityUpdateDataRunnable(Context context, TownsAdapterElementsEditor townsAdapterEditor, Listener listener) {
        setContext(context);
        this.townsAdapterEditor = townsAdapterEditor;
        this.listener = listener;
    }
    
    @Override
    public void run() {
        townsAdapterEditor.setLoadingDownloadableTownsStatus();
        
        List<TownDescriptor> installedTowns = Configuration.searchForTowns(Configuration.getTownsFolder());
        try {
            // Both requests finish before the editor is changed, so a failure in either one leaves
            // sizes and checked rows untouched.
            Collection<TownUpdateData> townsToUpdate = updatableTownsReceiver.getUpdateDataFor(installedTowns);
            Collection<TownUpdateData> newDownloadableTowns = downloadableTownsReceiver.getDownloadableTownsWithout(installedTowns);
            
            townsAdapterEditor.updateSizesBy(townsToUpdate);
            if (listener != null) {
                listener.onUpdateAvailable(townsToUpdate);
            }
            // The downloadable rows are replaced rather than appended to, so repeated runs do not
            // add the same towns twice.
            townsAdapterEditor.clearDownloadableTowns();
            townsAdapterEditor.addDownloadableTowns(newDownloadableTowns);
            townsAdapterEditor.unsetStatus();
        } catch (HttpException e) {
            // On a network failure the loading status is removed too, so the list does not stay in
            // a loading state before the listener reports the failure.
            townsAdapterEditor.clearDownloadableTowns();
            townsAdapterEditor.unsetStatus();
            
            if (listener != null) {
                listener.onInternetConnectionFailed();
            }
        }
    }
    
    /**
     * Callbacks arrive on whichever thread executed run.
     */
    public static interface Listener {
        public void onInternetConnectionFailed();
        public void onUpdateAvailable(Collection<TownUpdateData> updateDatas);
    }

}
