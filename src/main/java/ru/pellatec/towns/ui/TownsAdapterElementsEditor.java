/*
 * Front end to TownsAdapterElementsAssembler: each public change is forwarded to the assembler,
 * then the flat row list is rebuilt and handed to every registered listener. Until the first
 * rebuild the list holds only a downloadable-towns title. Status setters adjust the set of towns
 * being downloaded before switching status, so the rebuild applies loading text to the right rows.
 */
package ru.pellatec.towns.ui;

import android.content.Context;
import android.view.View;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.towns.TownUpdateData;

final class TownsAdapterElementsEditor {
    /**
     * Refilled on each rebuild; listeners get an unmodifiable view of this live list, so a
     * listener reading it later sees the latest rebuild.
     */
    private final List<TownsAdapterElement> adapterElements;
    private final TownsAdapterElementsAssembler adapterElementsAssembler;
    private final List<TownsAdapterElementsEditorListener> listeners;

    public TownsAdapterElementsEditor(Context context) {
        adapterElementsAssembler = new TownsAdapterElementsAssembler(context);
        adapterElements = new CopyOnWriteArrayList<TownsAdapterElement>();
        listeners = new CopyOnWriteArrayList<TownsAdapterElementsEditorListener>();
        adapterElements.add(new TownsAdaptersDownloadableTownsTitle(context));
    }

    public void addListener(TownsAdapterElementsEditorListener listener) {
        listeners.add(listener);
    }

    public void removeListener(TownsAdapterElementsEditorListener listener) {
        listeners.remove(listener);
    }

    public void addInstalledTown(TownDescriptor townDescriptor) {
        adapterElementsAssembler.addInstalledTown(new TownsAdaptersInstalledTown(townDescriptor));
        updateAdapterElements();
    }

    /**
     * Clear then addAll keeps this list equal to one assembler result; every listener receives the
     * same view.
     */
    private void updateAdapterElements() {
        adapterElements.clear();
        adapterElements.addAll(adapterElementsAssembler.assembleAdapterElements());

        for(TownsAdapterElementsEditorListener listener : listeners) {
            listener.onEdited(Collections.unmodifiableList(adapterElements));
        }
    }

    public void addInstalledTowns(List<TownDescriptor> townDescriptors) {
        for (TownDescriptor descriptor : townDescriptors) {
            adapterElementsAssembler.addInstalledTown(new TownsAdaptersInstalledTown(descriptor));
        }

        updateAdapterElements();
    }

    public void removeInstalledTown(TownDescriptor townDescriptor) {
        adapterElementsAssembler.removeInstalledTown(townDescriptor.getTownId());
        updateAdapterElements();
    }

    public void updateSizesBy(Collection<TownUpdateData> updateList) {
        adapterElementsAssembler.updateSizesBy(updateList);
        updateAdapterElements();
    }

    public void addDownloadableTown(TownUpdateData updateData) {
        addDownloadableTownWithoutUpdatingAdapterElements(updateData);
        updateAdapterElements();
    }

    /**
     * The region center is what the assembler measures distance from when picking nearest towns.
     */
    private void addDownloadableTownWithoutUpdatingAdapterElements(TownUpdateData updateData) {
        TownsAdaptersDownloadableTown downloadableTown
                = new TownsAdaptersDownloadableTown(updateData.getTownDescriptor());
        downloadableTown.setDownloadSize(updateData.getDownloadSize());
        downloadableTown.setUnpackedSize(updateData.getUnpackedSize());
        downloadableTown.setRegionCenter(updateData.getRegionCenter());

        adapterElementsAssembler.addDownloadabaleTown(downloadableTown);
    }

    /**
     * All rows are added first so the batch costs a single rebuild and notification.
     */
    public void addDownloadableTowns(Collection<TownUpdateData> updateDatas) {
        for (TownUpdateData updateData : updateDatas) {
            addDownloadableTownWithoutUpdatingAdapterElements(updateData);
        }

        updateAdapterElements();
    }

    public void clearDownloadableTowns() {
        adapterElementsAssembler.clearDownloadableTowns();
        updateAdapterElements();
    }

    public void hideLoadingTextOfElementWith(TownDescriptor townDescriptor) {
        // Out of the download set, so that the rebuild while others download keeps it hidden.
        adapterElementsAssembler.removeBeingDownloadedTown(townDescriptor);
        adapterElementsAssembler.hideLoadingTextOfElementWith(townDescriptor);
        updateAdapterElements();
    }

    public void markAsDownloadedElementWith(TownDescriptor townDescriptor) {
        adapterElementsAssembler.markAsDownloadedElementWith(townDescriptor);
        updateAdapterElements();
    }

    public void clear() {
        adapterElementsAssembler.clear();
        updateAdapterElements();
    }

    public void setLoadingDownloadableTownsStatus() {
        // Clearing matters because setDownloadingTownsStatus only adds to the set; stale
        // descriptors would otherwise get loading text on the next download.
        adapterElementsAssembler.clearBeingDownloadedTowns();
        adapterElementsAssembler.setStatus(TownsAdapterElementsAssembler.Status.LoadingDownloadableTowns);
        updateAdapterElements();
    }

    public void setInternetUnavailableStatus(View.OnClickListener retryClickListener) {
        // Set before the rebuild so the retry row carries the listener when first shown.
        adapterElementsAssembler.setRetryElementOnClickListener(retryClickListener);
        adapterElementsAssembler.clearBeingDownloadedTowns();
        adapterElementsAssembler.setStatus(TownsAdapterElementsAssembler.Status.InternetUnavailable);
        updateAdapterElements();
    }

    public void setDownloadingTownsStatus(Collection<TownDescriptor> townDescriptors) {
        // Adds to, rather than replaces, the towns already being downloaded.
        adapterElementsAssembler.addBeingDownloadedTowns(townDescriptors);
        adapterElementsAssembler.setStatus(TownsAdapterElementsAssembler.Status.DownloadingTowns);
        updateAdapterElements();
    }

    public void unsetStatus() {
        adapterElementsAssembler.clearBeingDownloadedTowns();
        adapterElementsAssembler.setStatus(TownsAdapterElementsAssembler.Status.None);
        updateAdapterElements();
    }
}
