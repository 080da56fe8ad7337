/*
 * Holds what the user has picked on the map and tells registered listeners when it changes. That
 * covers geometries with their combined envelope, a geoobject, organization ids, a tap point in
 * base and screen coordinates, a thumbnail, and load and connection flags. Most setters call
 * notifyListeners synchronously on the caller's thread, but setMapSelection, setThumbnailLoaded
 * and setIsConnected do not. Callers that need listeners to see those values must set them before
 * a notifying setter. The copy constructor gives a snapshot with its own lists, envelope and
 * points but no listeners.
 */
package ru.pellatec.view.impl.selection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.database.ConcreteGeoobject;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.route.Stopping;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.SelectionStateListener;

/**
 * Состояние выбора 
 * 
 */
public class SelectionState {

	private final Context context;

	private final List<Geometry> selectedGeometries;

	private Rect selectedEnvelope;

	private Geoobject selectedGeoobject;

	private ConcreteGeoobject selectedConcreteGeoobject;

	private List<Long> selectedOrganizations;

	private final PointF basePoint;

	private final PointF screenPoint;

	private final Long selectedRootGeoobjectId;

	private boolean thumbnailIsLoaded;

	/**
	 * Volatile, so a write from one thread is seen by later reads in other threads.
	 */
	private volatile Bitmap thumbnail;

	/**
	 * Listeners are called in insertion order, and a listener added twice is called twice.
	 */
	private final List<SelectionStateListener> listeners = new ArrayList<SelectionStateListener>();

	private boolean connected;

	private MapSelection mapSelection;

	/**
	 * Copies the lists, the envelope and both points, and builds a new Geoobject from the selected
	 * one. It shares mapSelection, the concrete geoobject and the thumbnail bitmap by reference,
	 * and leaves the new state with no listeners.
	 */
	public SelectionState(SelectionState that) {
		this.context = that.context;
		if (that.selectedGeometries != null) {
			this.selectedGeometries = new ArrayList<Geometry>(
					that.selectedGeometries);
		} else {
			this.selectedGeometries = null;
		}
		if (that.selectedEnvelope != null) {
			this.selectedEnvelope = new Rect(that.selectedEnvelope);
		} else {
			this.selectedEnvelope = null;
		}
		if (that.selectedGeoobject != null) {
			this.selectedGeoobject = new Geoobject(that.selectedGeoobject);
		} else {
			this.selectedGeoobject = null;
		}
		if (that.selectedOrganizations != null) {
			this.selectedOrganizations = new ArrayList<Long>(
					that.selectedOrganizations);
		} else {
			this.selectedOrganizations = null;
		}
		this.mapSelection = that.mapSelection;
		this.selectedConcreteGeoobject = that.selectedConcreteGeoobject;
		this.basePoint = new PointF(that.basePoint.x, that.basePoint.y);
		this.screenPoint = new PointF(that.screenPoint.x, that.screenPoint.y);
		this.selectedRootGeoobjectId = that.selectedRootGeoobjectId;
		this.thumbnailIsLoaded = that.thumbnailIsLoaded;
		this.connected = that.connected;
		this.thumbnail = that.thumbnail;
	}

	/**
	 * A fresh state starts with an empty geometry list, both points at (0, 0) and connected set to
	 * true.
	 */
	public SelectionState(Context context) {
		this.context = context;
		this.selectedGeometries = new ArrayList<Geometry>();
		this.selectedEnvelope = null;
		this.selectedGeoobject = null;
		this.selectedConcreteGeoobject = null;
		this.selectedOrganizations = null;
		this.basePoint = new PointF(0, 0);
		this.screenPoint = new PointF(0, 0);
		this.selectedRootGeoobjectId = null;
		this.thumbnailIsLoaded = false;
		this.thumbnail = null;
		this.connected = true;
	}

	public Context getContext() {
		return this.context;
	}

	public List<Long> getSelectedOrganizations() {
		return selectedOrganizations != null ? Collections
				.unmodifiableList(selectedOrganizations) : null;
	}

	/**
	 * Falls back to the geoobject's own geometry only when no geometries were added. That result
	 * is a new one-element list rather than a view, and the method returns null if neither source
	 * has a geometry.
	 */
	public List<Geometry> getSelectedGeometries() {
		if (selectedGeometries.size() > 0) {
			return Collections.unmodifiableList(selectedGeometries);
		}
		if (selectedGeoobject != null && selectedGeoobject.getGeometry() != null) {
			List<Geometry> geometries = new ArrayList<Geometry>(1);
			geometries.add(selectedGeoobject.getGeometry());
			return geometries;
		}
		return null;
	}

	/**
	 * Looks only at added geometries, unlike getSelectedGeometries, so it returns null when the
	 * geometry comes from the geoobject alone.
	 */
	public Geometry getFirstSelectedGeometry() {
		if (selectedGeometries.size() != 0) {
			return selectedGeometries.get(0);
		}
		return null;
	}

	public Geoobject getSelectedGeoobject() {
		return selectedGeoobject;
	}

	/**
	 * For a "RouteStation" geoobject, a Stopping with the same id is created lazily, then kept and
	 * returned on later calls. setGeoobject does not reset it, and other dtypes give null.
	 */
	public ConcreteGeoobject getConcreteSelectedGeoobject() {
		if (selectedConcreteGeoobject == null && selectedGeoobject != null) {
			if ("RouteStation".equals(selectedGeoobject.getDtype())) {
				selectedConcreteGeoobject = new Stopping(
						selectedGeoobject.getId());
			}
		}
		return selectedConcreteGeoobject;
	}

	public MapSelection getMapSelection() {
		return mapSelection;
	}

	public Rect getSelectedEnvelope() {
		return selectedEnvelope;
	}

	public Float getBasePointX() {
		return basePoint.x;
	}

	public Float getBasePointY() {
		return basePoint.y;
	}

	public PointF getBasePoint() {
		return basePoint;
	}

	public float getScreenPointX() {
		return screenPoint.x;
	}

	public float getScreenPointY() {
		return screenPoint.y;
	}

	public boolean isThumbnailIsLoaded() {
		return thumbnailIsLoaded;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setOrganizations(List<Long> organizations) {
		this.selectedOrganizations = organizations;
		notifyListeners();
	}

	public void setBasePosition(float x, float y) {
		basePoint.set(x, y);
		notifyListeners();
	}

	public void setScreenPosition(float x, float y) {
		screenPoint.set(x, y);
		notifyListeners();
	}

	public void addGeometries(Collection<Geometry> geometries) {
        for (Geometry geometry : geometries) {
            addGeometry(geometry);
        }
	}

	/**
	 * Null geometries are ignored. The first geometry's envelope becomes selectedEnvelope, and
	 * each later one is passed with that same Rect to RectToolkit.expandToInclude. Every added
	 * geometry notifies listeners, so addGeometries with three items fires three updates.
	 */
	public void addGeometry(Geometry geometry) {
		if (geometry == null) {
			return;
		}
		selectedGeometries.add(geometry);
		if (selectedGeometries.size() == 1) {
			selectedEnvelope = geometry.computeEnvelope();
		} else {
			RectToolkit.expandToInclude(selectedEnvelope,
					geometry.computeEnvelope());
		}
		notifyListeners();
	}

	public void setGeoobject(Geoobject geoobject) {
		this.selectedGeoobject = geoobject;
		notifyListeners();
	}

	public void setPhotos(Bitmap bitmap) {
		this.thumbnail = bitmap;
		notifyListeners();
	}

	public void setMapSelection(MapSelection mapSelection) {
		this.mapSelection = mapSelection;
	}

	public void setThumbnailLoaded(boolean isLoaded) {
		this.thumbnailIsLoaded = isLoaded;
	}

	public void setIsConnected(boolean connected) {
		this.connected = connected;
	}

	public boolean areGeometriesSet() {
		return (selectedGeometries.size() > 0)
				|| (selectedGeoobject != null && (selectedGeoobject
						.getGeometry() != null));
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public void addListener(SelectionStateListener listener) {
		listeners.add(listener);
	}

	public void removeListener(SelectionStateListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Iterates the live list, so a listener must not add or remove listeners inside
	 * onSelectionStateUpdate or the loop throws ConcurrentModificationException.
	 */
	private void notifyListeners() {
		for (SelectionStateListener listener : listeners) {
			listener.onSelectionStateUpdate();
		}
	}

}
