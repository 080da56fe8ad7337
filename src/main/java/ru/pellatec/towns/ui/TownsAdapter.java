/*
 * Binds the editor-built row list to an Android list view, tracks which rows the user has checked,
 * and draws install progress on the row of the town being installed. Rows arrive through onEdited,
 * which refills the same list handed to ArrayAdapter and redraws on the UI thread. getView and the
 * bulk check methods read that list under innerCollectionMutext. Click handlers toggle membership
 * in checkedElements, and installed-town clicks are also reported to TownsAdapterListener
 * instances. The install callbacks store the town, progress and message that getView applies to
 * the matching row.
 */
package ru.pellatec.towns.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.OnUiThreadRunner;

final class TownsAdapter extends ArrayAdapter<TownsAdapterElement> implements TownsAdapterElementsEditorListener {
    private final OnUiThreadRunner onUiThreadRunner;

    private final LayoutInflater layoutInflatter;
    /**
     * Rows currently checked, tested with contains; copy-on-write so click handlers may add or
     * remove while getCheckedTowns or getCheckedTownsElements iterates.
     */
    private final List<TownsAdapterElement> checkedElements;

    /**
     * The same list object passed to ArrayAdapter, so refilling it changes what getCount and
     * getItem return.
     */
    private final List<TownsAdapterElement> elements;

    //Guards access to the adapter's inner collections from different threads
    private final Object innerCollectionMutext = new Object();

    /**
     * Copy-on-write so a click handler can iterate while listeners are added or removed.
     */
    private final List<TownsAdapterListener> listeners;

    /**
     * Written by the install callbacks and read by setUpProgressBar on each getView; null means no
     * install in progress.
     */
    private TownDescriptor installingTown;
    private int installingTownProgress;
    private String installingMessage;


    public TownsAdapter(Context context, OnUiThreadRunner onUiThreadRunner,
            int resource, List<TownsAdapterElement> elements) {
        super(context, resource, elements);
        layoutInflatter = LayoutInflater.from(context);
        this.onUiThreadRunner = onUiThreadRunner;
        checkedElements = new CopyOnWriteArrayList<TownsAdapterElement>();
        this.elements = elements;
        listeners = new CopyOnWriteArrayList<TownsAdapterListener>();
    }

    @Override
    public void onEdited(final List<TownsAdapterElement> elements) {
        // Posted to the UI thread because ArrayAdapter data and notifyDataSetChanged belong there;
        // the mutex keeps getView from reading a half-refilled list.
        onUiThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (innerCollectionMutext) {
                    TownsAdapter.this.elements.clear();
                    TownsAdapter.this.elements.addAll(elements);
                }

                notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        synchronized (innerCollectionMutext) {
            // A position past the current list, for example after onEdited shrank it, returns the
            // recycled view untouched, which may be null.
            if (position >= getCount()) {
                return convertView;
            }

            final TownsAdapterElement item = getItem(position);

            // A recycled view is reused only when this element recognises it as its own layout,
            // since different row kinds inflate different layouts.
            if (convertView == null || !item.ownsView(convertView)) {
                convertView = item.inflate(layoutInflatter);
                convertView.setOnLongClickListener(null);
            }

            item.update(convertView);
            // Check state is reapplied from checkedElements on every bind so the row reflects the
            // shared set.
            item.setChecked(checkedElements.contains(item));
            // Listeners are attached on every bind, each capturing this item.
            setUpOnCheckingClickListener(item);
            setUpOnClickListener(item);
            setUpProgressBar(convertView, item);
            return convertView;
        }
    }

    private void setUpOnCheckingClickListener(final TownsAdapterElement item) {
        item.setOnCheckingClickListener(new TownsAdapterElement.OnCheckingClickListener() {
            @Override
            public void onClick(TownsAdapterElement element) {
                if (checkedElements.contains(item)) {
                    checkedElements.remove(item);
                } else {
                    checkedElements.add(item);
                }
            }
        });
    }

    private void setUpOnClickListener(final TownsAdapterElement item) {
        // Installed-town clicks toggle the item in checkedElements without calling setChecked,
        // then report the town id to every listener; downloadable-town clicks toggle the set and
        // the item's check state together; other rows get no listener here.
        if (item instanceof TownsAdaptersInstalledTown) {
            final TownsAdaptersInstalledTown townItem = (TownsAdaptersInstalledTown) item;

            townItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedElements.contains(townItem)) {
                        checkedElements.remove(townItem);
                    } else {
                        checkedElements.add(townItem);
                    }

                    for (TownsAdapterListener listener : listeners) {
                        listener.onInstalledTownClicked(townItem.getTownId());
                    }
                }
            });
        } else if (item instanceof TownsAdaptersDownloadableTown) {
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedElements.contains(item)) {
                        checkedElements.remove(item);
                        item.setChecked(false);
                    } else {
                        checkedElements.add(item);
                        item.setChecked(true);
                    }
                }
            });
        }
    }

    private void setUpProgressBar(View footerView, TownsAdapterElement item) {
        final ProgressBar progressBar = (ProgressBar) footerView.findViewById(R.id.progress_bar);

        boolean downloadingProgressTurnedOn = false;

        // While an install is active every town row gets the current message, but only the row
        // whose town id equals the installing town's id shows the bar with the stored progress.
        if (installingTown != null && item instanceof TownsAdapterTownElement) {
            TownsAdapterTownElement townItem = (TownsAdapterTownElement) item;
            townItem.setDownloadingMessage(installingMessage);

            if (townItem.getTownId() == installingTown.getTownId()) {
                downloadingProgressTurnedOn = true;
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(installingTownProgress);
            }
        }

        // Any other case hides the bar, including rows bound after onTownInstallingFinished;
        // layouts without a bar are skipped.
        if (!downloadingProgressTurnedOn && progressBar != null) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * Returns a new list, so later checks or unchecks do not change what the caller holds.
     */
    public Collection<TownsAdapterTownElement> getCheckedTownsElements() {
        Collection<TownsAdapterTownElement> resultList
                = new ArrayList<TownsAdapterTownElement>(checkedElements.size());

        for (TownsAdapterElement element : checkedElements) {
            TownsAdapterTownElement townElement = (TownsAdapterTownElement) element;
            if (townElement != null) {
                resultList.add(townElement);
            }
        }

        return resultList;
    }

    /**
     * Only checked town elements yield descriptors; other checked rows are skipped.
     */
    public Collection<TownDescriptor> getCheckedTowns() {
        Collection<TownDescriptor> resultList = new ArrayList<TownDescriptor>();

        for (TownsAdapterElement element : checkedElements) {
            if (element instanceof TownsAdapterTownElement) {
                TownsAdapterTownElement townElement = (TownsAdapterTownElement) element;
                resultList.add(townElement.getTownDescriptor());
            }
        }

        return resultList;
    }

    /**
     * Adds every town row whose id matches any given descriptor, then redraws on the UI thread;
     * the scan runs under the mutex so onEdited cannot swap rows mid-loop.
     */
    public void checkElements(Collection<TownDescriptor> townDescriptors) {
        synchronized (innerCollectionMutext) {
            for (int i = 0; i < getCount(); ++i) {
                TownsAdapterElement item = getItem(i);
                if (item instanceof TownsAdapterTownElement) {
                    TownsAdapterTownElement townElement = (TownsAdapterTownElement) item;
                    long townId = townElement.getTownId();

                    for (TownDescriptor descriptor : townDescriptors) {
                        if (descriptor.getTownId() == townId) {
                            checkedElements.add(townElement);
                        }
                    }
                }
            }
        }

        onUiThreadRunner.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Resets each row's check state and empties the set; no redraw is scheduled here.
     */
    public void uncheckElements() {
        synchronized (innerCollectionMutext) {
            for (int i = 0; i < getCount(); ++i) {
                TownsAdapterElement item = getItem(i);
                item.setChecked(false);
            }
        }

        checkedElements.clear();
    }

    public void addListener(TownsAdapterListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(TownsAdapterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Only records the town; the bar appears at the next getView, with whatever progress is
     * stored.
     */
    public void onTownsInstallingStarted(TownDescriptor townDescriptor) {
        installingTown = townDescriptor;
    }

    /**
     * Clearing the town makes the next getView hide every bar; stored progress and message are
     * left as they were.
     */
    public void onTownInstallingFinished(TownDescriptor townDescriptor) {
        installingTown = null;
    }

    public void onTownInstallingProgress(TownDescriptor townDescriptor, int progress,
            String message) {
        // The message applies to all town rows; the progress is stored and a redraw scheduled so
        // getView draws it.
        installingTown = townDescriptor;
        installingMessage = message;

        if (installingTown.getTownId() == townDescriptor.getTownId()) {
            installingTownProgress = progress;
            onUiThreadRunner.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }
}
