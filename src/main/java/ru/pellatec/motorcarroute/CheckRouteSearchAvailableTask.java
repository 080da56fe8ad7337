/*
 * Checks, off the UI thread, whether motorcar and public-transport routing can be used, by handing
 * two file paths to native code from the route-finder library. Both results are written to
 * Configuration, and their OR becomes the task result. On the UI thread the task stores that
 * result, clears its in-progress flag and calls each registered listener. The listener list and
 * both flags can be written to a Parcel and rebuilt by CREATOR.
 */
package ru.pellatec.motorcarroute;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.pellatec.system.Configuration;

public class CheckRouteSearchAvailableTask extends AsyncTask<File, Void, Boolean> implements Parcelable {

	static {
		// The native methods below bind to this library, so it is loaded once, when the class is
		// initialised and before any instance can run.
		System.loadLibrary("route-finder");
	}
	
	public static interface Listener {
		public void onCheckFinished(boolean result);
	}

	private List<Listener> listeners;
	
	/**
	 * Set in onPreExecute and cleared in onPostExecute, so it is true between those callbacks
	 * unless the setter or the parcel constructor says otherwise.
	 */
	private boolean checkInProgress;
	
	private boolean lastCheckResult;
	
	public CheckRouteSearchAvailableTask() {
		this(new ArrayList<Listener>(), false, false);
	}
	
	public CheckRouteSearchAvailableTask(List<Listener> listeners, boolean checkInProgress, boolean lastCheckResult) {
		this.listeners = listeners;
		this.checkInProgress = checkInProgress;
		this.lastCheckResult = lastCheckResult;
	}
	
	public void addListener(Listener listener) {
		listeners.add(listener);
	}
	
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}
	
	private void notifyListenersAboutCheckFinished(boolean result) {
		for (Listener listener : listeners) {
			listener.onCheckFinished(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		checkInProgress = true;
	}
	
	
	@Override
	protected Boolean doInBackground(File ... motorcarAndPublicRoutingInfos) {
		// Expects at least two files: index 0 for the motorcar check and index 1 for the public
		// check. With fewer, it throws ArrayIndexOutOfBoundsException.
		boolean motorcarFound = checkIsMotorcarAvailable(motorcarAndPublicRoutingInfos[0].toString());
		boolean publicFound = checkIsPublicAvailable(motorcarAndPublicRoutingInfos[1].toString());
		Configuration.setMotorcarAvaliable(motorcarFound);
		Configuration.setPublicAvaliable(publicFound);
		// True when at least one kind is available; for example, motorcar false and public true
		// gives true.
		return motorcarFound || publicFound;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		lastCheckResult = result;
		checkInProgress = false;
		notifyListenersAboutCheckFinished(result);
	}
	
	private native boolean checkIsMotorcarAvailable(String path);
	
	private native boolean checkIsPublicAvailable(String path);
	
	public boolean isCheckInProgress() {
		return checkInProgress;
	}

	public void setCheckInProgress(boolean checkInProgress) {
		this.checkInProgress = checkInProgress;
	}

	public boolean getLastCheckResult() {
		return lastCheckResult;
	}

	public void setLastCheckResult(boolean lastCheckResult) {
		this.lastCheckResult = lastCheckResult;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int parcelableFlags) {
		parcel.writeList(listeners);
		// Both flags go into one array in this order, and createFromParcel reads them back as
		// flags[0] and flags[1].
		parcel.writeBooleanArray(new boolean[] { checkInProgress, lastCheckResult });
	}

	public static final Parcelable.Creator<CheckRouteSearchAvailableTask> CREATOR = new Parcelable.Creator<CheckRouteSearchAvailableTask>() {

		@SuppressWarnings("unchecked")
		@Override
		public CheckRouteSearchAvailableTask createFromParcel(Parcel parcel) {
			List<Listener> listeners = new ArrayList<Listener>();
			// Reads in the order writeToParcel wrote: the list first, then the boolean array.
			parcel.readList(listeners, null);
			
			boolean[] flags = new boolean[2];
			parcel.readBooleanArray(flags);
			
			CheckRouteSearchAvailableTask task = new CheckRouteSearchAvailableTask(listeners, flags[0], flags[1]);
			return task;
		}

		@Override
		public CheckRouteSearchAvailableTask[] newArray(int size) {
			return new CheckRouteSearchAvailableTask[size];
		}
	};

}
