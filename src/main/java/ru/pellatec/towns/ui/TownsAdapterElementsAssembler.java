/*
 * Holds the installed and downloadable town rows plus fixed title and stub rows, and flattens them
 * into the ordered list the adapter shows. Mutators change the stored lists, the download set or
 * the status. assembleAdapterElements first applies the status to every town row's check-box and
 * loading-text flags, then emits installed towns, then a loading stub, a no-connection block with
 * a retry row, or downloadable towns split into up to three nearby ones and the rest. Public
 * methods are synchronized on the instance, so a rebuild never sees a half-applied change.
 */
package ru.pellatec.towns.ui;

import android.content.Context;
import android.location.Location;
import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.towns.TownUpdateData;
import ru.pellatec.view.EPSGConverter;

final class TownsAdapterElementsAssembler {
    /**
     * At most this many downloadable towns within NEAREST_TRESHOLD get their own section.
     */
    private static final int NEAREST_TOWN_COUNT = 3;
    /**
     * Compared with TownsDistanceComparator.distance between EPSG:3395 coordinates; a town at
     * exactly this distance still counts as near.
     */
    private static final double NEAREST_TRESHOLD = 1000000; //1 000 km.

    private final Context context;
    private final TownsAdapterDataLoadingElement loadingDownloadableTownsElement;
    private final TownsAdapterNoConnectionElement noConnectionElement;
    private final TownAdapterRetryElement retryElement;

    private final TownsAdaptersInstalledTownsTitle installedTownsTitleElement;
    private final TownsAdaptersDownloadableNearestTownsTitle downloadableNearestTownsTitle;
    private final TownsAdaptersDownloadableTownsTitle downloadableTownsTitleElement;

    private final List<TownsAdaptersInstalledTown> installedTownsElements;
    private final List<TownsAdaptersDownloadableTown> downloadableTownsElements;
    /**
     * Towns whose rows show loading text while status is DownloadingTowns, matched by
     * TownDescriptor equality.
     */
    private final List<TownDescriptor> beingDownloadedTowns;

    /**
     * Chooses what follows the installed section; starts as None, which lists downloadable towns.
     */
    private Status status;

    public enum Status {
        None,
        LoadingDownloadableTowns,
        DownloadingTowns,
        InternetUnavailable
    }

    public TownsAdapterElementsAssembler(Context context) {
        beingDownloadedTowns = new ArrayList<TownDescriptor>();
        installedTownsElements = new ArrayList<TownsAdaptersInstalledTown>();
        downloadableTownsElements = new ArrayList<TownsAdaptersDownloadableTown>();
        loadingDownloadableTownsElement = new TownsAdapterDataLoadingElement();
        noConnectionElement = new TownsAdapterNoConnectionElement();
        retryElement = new TownAdapterRetryElement();
        installedTownsTitleElement = new TownsAdaptersInstalledTownsTitle(context);
        downloadableNearestTownsTitle = new TownsAdaptersDownloadableNearestTownsTitle(context);
        downloadableTownsTitleElement = new TownsAdaptersDownloadableTownsTitle(context);
        status = Status.None;
        this.context = context;
    }

    public synchronized void addInstalledTown(TownsAdaptersInstalledTown installedTown) {
        installedTownsElements.add(installedTown);
    }

    /**
     * Removes only the first element with the id and reports whether one was found.
     */
    public synchronized boolean removeInstalledTown(long townId) {
        for (Iterator<TownsAdaptersInstalledTown> iterator = installedTownsElements.iterator();
                iterator.hasNext();) {
            TownsAdaptersInstalledTown installedTown = iterator.next();
            if (installedTown.getTownId() == townId) {
                iterator.remove();
                return true;
            }
        }

        return false;
    }

    public synchronized void addDownloadabaleTown(TownsAdaptersDownloadableTown downloadableTown) {
        downloadableTownsElements.add(downloadableTown);
    }

    public synchronized void clearDownloadableTowns() {
        downloadableTownsElements.clear();
    }

    /**
     * Installed towns are sorted in place by natural order, so the stored list keeps that order
     * between rebuilds.
     */
    public synchronized Collection<? extends TownsAdapterElement> assembleAdapterElements() {
        updateTownsAccordingToStatus();

        List<TownsAdapterElement> adapterElements
                = new ArrayList<TownsAdapterElement>(installedTownsElements.size()
                + downloadableTownsElements.size());

        // The installed title appears only when at least one installed town exists.
        if (!installedTownsElements.isEmpty()) {
            adapterElements.add(installedTownsTitleElement);
            Collections.sort(installedTownsElements);
            adapterElements.addAll(installedTownsElements);
        }

        if (status == Status.LoadingDownloadableTowns) {
            adapterElements.add(downloadableTownsTitleElement);
            adapterElements.add(loadingDownloadableTownsElement);
        } else if (status == Status.InternetUnavailable) {
            adapterElements.add(downloadableTownsTitleElement);
            adapterElements.add(noConnectionElement);
            adapterElements.add(retryElement);
        } else {
            // None and DownloadingTowns both list downloadable towns; the downloadable title is
            // added even when otherTowns is empty.
            List<TownsAdaptersDownloadableTown> nearestTowns
                    = new ArrayList<TownsAdaptersDownloadableTown>();
            List<TownsAdaptersDownloadableTown> otherTowns
                    = new ArrayList<TownsAdaptersDownloadableTown>();

            takeNearest(downloadableTownsElements, nearestTowns, otherTowns);

            if (!nearestTowns.isEmpty()) {
                adapterElements.add(downloadableNearestTownsTitle);
                adapterElements.addAll(nearestTowns);
            }

            adapterElements.add(downloadableTownsTitleElement);
            adapterElements.addAll(otherTowns);
        }

        return adapterElements;
    }

    /**
     * Without a location every town goes to otherTowns in natural order. Otherwise the stored list
     * is re-sorted in place by TownsDistanceComparator, the leading run within the threshold
     * supplies at most three nearest, and the rest go to otherTowns. Example: towns 200, 800, 1500
     * and 3000 km away give a run of two, so nearestTowns gets two and otherTowns the other two,
     * re-sorted by natural order.
     */
    private void takeNearest(List<TownsAdaptersDownloadableTown> downloadableTowns,
            List<TownsAdaptersDownloadableTown> nearestTowns,
            List<TownsAdaptersDownloadableTown> otherTowns) {
        Location lastKnownLocation = Mobile4geo.getLocationService().getCurrentBestLocation();

        if (lastKnownLocation == null) {
            otherTowns.addAll(downloadableTowns);
            Collections.sort(otherTowns);
            return;
        }

        double[] epsg3395Coordinates = EPSGConverter.epsg4326To3395Global(
                lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());

        Collections.sort(downloadableTowns, new TownsDistanceComparator(epsg3395Coordinates));

        List<TownsAdaptersDownloadableTown> nearestTresholdedTowns = copy(downloadableTowns,
                epsg3395Coordinates, NEAREST_TRESHOLD);

        nearestTowns.addAll(subList(nearestTresholdedTowns, 0, NEAREST_TOWN_COUNT));

        // Starts at nearestTowns.size(), so near towns beyond the first three land in otherTowns.
        otherTowns.addAll(subList(downloadableTowns, nearestTowns.size(), downloadableTowns.size()));

        Collections.sort(otherTowns);
    }

    private List<TownsAdaptersDownloadableTown> copy(
            List<TownsAdaptersDownloadableTown> downloadableTowns,
            double[] epsg3395Coordinates, double neartestTreshold) {
        List<TownsAdaptersDownloadableTown> resultTowns
                = new ArrayList<TownsAdaptersDownloadableTown>(downloadableTowns.size());

        // Stops at the first town past the threshold, so only a leading run of the sorted list
        // counts.
        for (TownsAdaptersDownloadableTown town : downloadableTowns) {
            double distance = TownsDistanceComparator.distance(town.getRegionCenter(),
                    epsg3395Coordinates);
            if (neartestTreshold < distance) {
                break;
            } else {
                resultTowns.add(town);
            }
        }

        return resultTowns;
    }

    /**
     * Clamps both bounds; for example 0 to 3 on two towns yields both. An empty or inverted range
     * gives a new empty list, otherwise a view backed by townList that callers copy with addAll.
     */
    private List<TownsAdaptersDownloadableTown> subList(List<TownsAdaptersDownloadableTown> townList,
            int from, int to) {
        int normalizedFrom = Math.max(0, from);
        int normalizedTo = Math.min(to, townList.size());

        if (normalizedFrom >= normalizedTo) {
            return new ArrayList<TownsAdaptersDownloadableTown>(0);
        }

        return townList.subList(normalizedFrom, normalizedTo);
    }

    /**
     * Runs on every assembly, so flags follow the current status even for rows added since the
     * last change.
     */
    private void updateTownsAccordingToStatus() {
        if (status == Status.DownloadingTowns) {
            setDownloadingStatus();
        } else {
            unsetDownloadingStatus();
        }
    }

    /**
     * Disables every check box and turns loading text on for towns in beingDownloadedTowns; it
     * never turns it off, so a hidden row stays hidden while its descriptor is out of the set.
     */
    private void setDownloadingStatus() {
        for (TownsAdapterTownElement element : getAllTownElements()) {
            element.setCheckBoxAllowed(false);
            if (beingDownloadedTowns.contains(element.getTownDescriptor())) {
                element.setLoadingTextAllowed(true);
            }
        }
    }

    /**
     * A new list each call, installed rows first, so lookups by id find an installed row before a
     * downloadable one.
     */
    private List<TownsAdapterTownElement> getAllTownElements() {
        List<TownsAdapterTownElement> allItems
                = new ArrayList<TownsAdapterTownElement>(installedTownsElements.size()
                + downloadableTownsElements.size());
        allItems.addAll(installedTownsElements);
        allItems.addAll(downloadableTownsElements);
        return allItems;
    }

    /**
     * Any status other than DownloadingTowns re-enables every check box and hides all loading
     * text.
     */
    private void unsetDownloadingStatus() {
        for (TownsAdapterTownElement element : getAllTownElements()) {
            element.setCheckBoxAllowed(true);
            element.setLoadingTextAllowed(false);
        }
    }

    /**
     * Each element takes sizes from every update with its id, so with duplicate ids the last one
     * in updateList wins.
     */
    public synchronized void updateSizesBy(Collection<TownUpdateData> updateList) {
        for (TownsAdapterTownElement element : getAllTownElements()) {
            for (TownUpdateData updateData : updateList) {
                if (element.getTownId() == updateData.getTownDescriptor().getTownId()) {
                    element.setDownloadSize(updateData.getDownloadSize());
                    element.setUnpackedSize(updateData.getUnpackedSize());
                }
            }
        }
    }

    /**
     * Only the first element with the id is changed; the next assembly can reset the flag
     * according to status.
     */
    public synchronized void hideLoadingTextOfElementWith(TownDescriptor descriptor) {
        for (TownsAdapterTownElement element : getAllTownElements()) {
            if (element.getTownId() == descriptor.getTownId()) {
                element.setLoadingTextAllowed(false);
                return;
            }
        }
    }

    /**
     * Drops the descriptor from the download set, then replaces the first element with the id by a
     * new installed element built from the descriptor alone; nothing else is copied from the old
     * element. With no match only the download set changes.
     */
    public synchronized void markAsDownloadedElementWith(TownDescriptor descriptor) {
        beingDownloadedTowns.remove(descriptor);

        for (TownsAdapterTownElement element : getAllTownElements()) {
            if (element.getTownId() == descriptor.getTownId()) {
                downloadableTownsElements.remove(element);
                installedTownsElements.remove(element);
                installedTownsElements.add(new TownsAdaptersInstalledTown(descriptor));
                return;
            }
        }
    }

    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public synchronized void setRetryElementOnClickListener(View.OnClickListener listener) {
        retryElement.setOnClickListener(listener);
    }

    public synchronized void addBeingDownloadedTown(TownDescriptor townDescriptor) {
        beingDownloadedTowns.add(townDescriptor);
    }

    public synchronized void addBeingDownloadedTowns(Collection<TownDescriptor> townDescriptors) {
        beingDownloadedTowns.addAll(townDescriptors);
    }

    public synchronized void removeBeingDownloadedTown(TownDescriptor townDescriptor) {
        beingDownloadedTowns.remove(townDescriptor);
    }

    public synchronized void clearBeingDownloadedTowns() {
        beingDownloadedTowns.clear();
    }

    /**
     * Status, title rows and the retry listener are left as they are.
     */
    public synchronized void clear() {
        installedTownsElements.clear();
        downloadableTownsElements.clear();
        beingDownloadedTowns.clear();
    }
}
