package ru.pellatec.impl.search.ui;

import android.os.Parcel;
import android.os.Parcelable;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;

/**
 * Filters of found organizations. WorksAt carries the chosen time as its additional data (a pair
 * of hours and minutes); the data lives on the constant, so a parcel carries only the name.
 */
public enum OrganizationsFilter implements Parcelable {
    HasWebSite(R.string.filter_has_web_site),
    HasEmail(R.string.filter_has_email),
    WorksNow(R.string.filter_works_now),
    WorksAt(R.string.filter_works_at);

    private final int labelId;
    /**
     * Not final and held by the single instance of each constant, so every holder of WorksAt sees
     * the last time set, within this process only.
     */
    private Object additionalData;

    private OrganizationsFilter(int labelId) {
        this.labelId = labelId;
    }

    public Object getAdditionalData() {
        return additionalData;
    }

    public void setAdditionalData(Object additionalData) {
        this.additionalData = additionalData;
    }

    /**
     * The label in the current language, as the filters dialog shows it.
     */
    @Override
    public String toString() {
        return Mobile4geo.getStringResource(labelId);
    }

    @Override
    public int describeContents() {
        // No file descriptors: the parcel holds only a string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
    }

    public static final Creator<OrganizationsFilter> CREATOR = new Creator<OrganizationsFilter>() {
        @Override
        public OrganizationsFilter createFromParcel(Parcel source) {
            // valueOf throws IllegalArgumentException for a name that no constant has, and
            // NullPointerException for a null string.
            return OrganizationsFilter.valueOf(source.readString());
        }

        @Override
        public OrganizationsFilter[] newArray(int size) {
            return new OrganizationsFilter[size];
        }
    };
}
