/*
 * Binds one town entry to a list row and keeps that row in step with the element's state. An
 * adapter inflates a row with inflate and then calls update, which fills in the name, the version
 * text, the size, the check box and the loading text, and stores the view as lastView. Later calls
 * to setChecked, setOnClickListener and setOnCheckingClickListener push their values straight into
 * that stored view, so they take effect without another update. Subclasses extend update for their
 * own row styling, and instances sort by town name ignoring case.
 */
package ru.pellatec.towns.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.TownDescriptor;
import ru.pellatec.system.GoogleAnalytics;
import ru.pellatec.system.HumanizeToolkit;

abstract class TownsAdapterTownElement implements TownsAdapterElement, Comparable<TownsAdapterTownElement> {

    /**
     * Marks a size that has not been set; while downloadSize equals this value, update hides both
     * the size and the check box.
     */
    public static final int INVALID_SIZE = -1;
    private static final String VERSION_WORD = "Версия от ";
    /**
     * Maps each entry of the ru-RU month_list array to its index, so localizeMonth can swap a
     * ru-RU month name for the entry at the same index in the current month_list.
     */
    private static Map<String, Integer> MONTH_NAME_TO_MONTH_INDEX_MAP;
    private static final String RU_LOCALE = "ru-RU";

    static {
        final String[] months = Mobile4geo.getLocalizedStringArray(RU_LOCALE, R.array.month_list);
        MONTH_NAME_TO_MONTH_INDEX_MAP = new HashMap<String, Integer>();
        for (int i = 0; i < months.length; i++) {
            MONTH_NAME_TO_MONTH_INDEX_MAP.put(months[i], i);
        }
    }

    private final TownDescriptor townDescriptor;
    private OnCheckingClickListener onCheckingClickListener = null;
    private View.OnClickListener onClickListener = null;
    private int downloadSize;
    private int unpackedSize;
    private String downloadingMessage;

    /**
     * Null until update runs; the setters below touch the view only once it is set.
     */
    private View lastView = null;
    private boolean isChecked = false;
    private boolean loadingTextAllowed = false;
    private boolean checkBoxAllowed = true;


    public TownsAdapterTownElement(final TownDescriptor townDescriptor) {
        this.townDescriptor = townDescriptor;
        this.downloadingMessage = "";
        this.downloadSize = INVALID_SIZE;
        this.unpackedSize = INVALID_SIZE;
    }

    public void setDownloadSize(int downloadSize) {
        this.downloadSize = downloadSize;
    }

    public int getDownloadSize() {
        return downloadSize;
    }

    public void setUnpackedSize(int unpackedSize) {
        this.unpackedSize = unpackedSize;
    }

    public int getUnpackedSize() {
        return unpackedSize;
    }

    public void setLoadingTextAllowed(final boolean loadingTextAllowed) {
        this.loadingTextAllowed = loadingTextAllowed;
    }

    public void setCheckBoxAllowed(final boolean checkBoxAllowed) {
        this.checkBoxAllowed = checkBoxAllowed;
    }

    public TownDescriptor getTownDescriptor() {
        return townDescriptor;
    }

    public void setDownloadingMessage(String downloadingMessage) {
        this.downloadingMessage = downloadingMessage;
    }

    public long getTownId() {
        return townDescriptor.getTownId();
    }

    @Override
    public View inflate(LayoutInflater layoutInflater) {
        return layoutInflater.inflate(R.layout.town_list_town, null);
    }

    @Override
    public void update(final View view) {
        lastView = view;
        lastView.setOnClickListener(onClickListener);
        final TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(townDescriptor.getTownName());
        final TextView description = (TextView) view.findViewById(R.id.description);
        // The version prefix is stripped and the text lowercased first, so the month lookup
        // matches only map keys that equal this lowercased text.
        description.setText(localizeMonth(townDescriptor.getDescription().replace(VERSION_WORD, "").toLowerCase()));
        final TextView downloadSizeView = (TextView) view.findViewById(R.id.download_size);
        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        final TextView loadingText = (TextView) view.findViewById(R.id.loading_text);
        loadingText.setText(downloadingMessage);
        // Size and check box show only when the check box is allowed and a size is known;
        // otherwise both are hidden, and the loading text shows only if loadingTextAllowed.
        if (checkBoxAllowed && downloadSize != INVALID_SIZE) {
            downloadSizeView.setVisibility(View.VISIBLE);
            downloadSizeView.setText(HumanizeToolkit.megabytes(Long.valueOf(downloadSize)));
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(isChecked);
            // Toggles isChecked before notifying, so the callback sees the new state; the field is
            // read at click time, so a listener set later still fires.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isChecked = !isChecked;
                    if (onCheckingClickListener != null) {
                        onCheckingClickListener.onClick(TownsAdapterTownElement.this);
                    }
                }
            });
            loadingText.setVisibility(View.GONE);
        } else {
            checkBox.setVisibility(View.GONE);
            downloadSizeView.setVisibility(View.GONE);

            if (loadingTextAllowed) {
                loadingText.setVisibility(View.VISIBLE);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Splits the text on " - ", looks up the first part in the ru-RU map and puts the same-index
     * month from current resources in its place. For example, if the first part equals the key at
     * index 2, "key - rest" becomes months[2] + " - rest". An unknown month fails when the null
     * lookup is unboxed, and text without " - " fails on parts[1]; both are caught and logged, and
     * the text is returned unchanged.
     */
    private String localizeMonth(String text) {
        try {
            final String[] months = Mobile4geo.getAppContext().getResources().getStringArray(R.array.month_list);
            String[] parts = text.split(" - ");
            final int monthIndex = MONTH_NAME_TO_MONTH_INDEX_MAP.get(parts[0]);
            return String.format("%s - %s", months[monthIndex], parts[1]);
        } catch (final Exception e) {
            GoogleAnalytics.log(e.getMessage() +  " Ошибка при парсинге версии");
            return text;
        }
    }

    @Override
    public void setOnCheckingClickListener(final OnCheckingClickListener onCheckingClickListener) {
        this.onCheckingClickListener = onCheckingClickListener;
        // Rebinds the stored row's check box at once; its new click listener uses the captured
        // parameter rather than the field.
        if (lastView != null) {
            final CheckBox checkBox = (CheckBox) lastView.findViewById(R.id.check_box);
            checkBox.setChecked(isChecked);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isChecked = !isChecked;
                    if (onCheckingClickListener != null) {
                        onCheckingClickListener.onClick(TownsAdapterTownElement.this);
                    }
                }
            });
        }
    }

    @Override
    public void setOnClickListener(final android.view.View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        if (lastView != null) {
            lastView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public boolean ownsView(final View view) {
        // Every row from the town layout contains town_content, so this accepts any town row, not
        // just one built for this town.
        return view.findViewById(R.id.town_content) != null;
    }

    @Override
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        if (lastView != null) {
            final CheckBox checkBox = (CheckBox) lastView.findViewById(R.id.check_box);
            checkBox.setChecked(isChecked);
        }
    }

    @Override
    public boolean equals(Object object) {
        // Equality uses the exact town name while compareTo ignores case, so names differing only
        // in case sort as equal yet are not equal.
        if (object instanceof TownsAdapterTownElement) {
            TownsAdapterTownElement townElement = (TownsAdapterTownElement) object;
            return townDescriptor.getTownName().equals(townElement.getTownDescriptor().getTownName());
        } else {
            return false;
        }
    }

    @Override
    public int compareTo(final TownsAdapterTownElement another) {
        return townDescriptor.getTownName().compareToIgnoreCase(another.getTownDescriptor().getTownName());
    }
}
