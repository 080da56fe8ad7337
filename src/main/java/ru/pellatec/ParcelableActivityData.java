/*
 * Wraps an Activity class so that it can travel as a Parcelable intent extra. LoadingActivity
 * reads it back to choose its finish destination.
 */
package ru.pellatec;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelableActivityData is a Parcel holder of references to Activity classes.
 * It should be used for sending Activities classes via {@link android.content.Intent}
 */
public final class ParcelableActivityData implements Parcelable {
    private final Class<? extends Activity> activity;

    public ParcelableActivityData(Class<? extends Activity> activity) {
        this.activity = activity;
    }

    public Class<? extends Activity> getActivityClass() {
        return activity;
    }

	@Override
	public int describeContents() {
		// No file descriptors are carried, so no content flags are set.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Class object is written with writeValue and read back by the creator with readValue,
		// then cast to an Activity class without a type check.
		dest.writeValue(activity);
	}

    public static final Parcelable.Creator<ParcelableActivityData> CREATOR = new Parcelable.Creator<ParcelableActivityData>() {
        public ParcelableActivityData createFromParcel(Parcel data) {
            return new ParcelableActivityData((Class<? extends Activity>)data.readValue(null));
        }
        public ParcelableActivityData[] newArray(int size) {
            return new ParcelableActivityData[size];
        }
    };
}
