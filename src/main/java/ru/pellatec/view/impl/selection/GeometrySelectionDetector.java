/*
 * Turns either a tap region or a known geoobject into a SelectionState and announces it through
 * the shared notificator. For a tap, ClickableGeometryFinder finds the geometry and database
 * queries map it to a geoobject. For an id, the geoobject is loaded and its geometry is looked up
 * in the selectable layers. Both paths end in one private method that fills in the geometry,
 * organizations, screen position and base position, starts photo editing on the thread pool, and
 * notifies listeners unless the call is silent.
 */
package ru.pellatec.view.impl.selection;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.OrganizationIdByBuildingQuery;
import ru.pellatec.impl.queries.factory.GeoobjectWithoutGeometryByGeoobjectIdQuery;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.stream.Path;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.ThreadPool;
import ru.pellatec.view.impl.render.WorldTransformation;

/**
 * Makes environment detection for some logical geometry selection and store it to selection state
 * then notifies listeners about 'select' operation.
 */
public class GeometrySelectionDetector {
	private final ClickableGeometryFinder geometryFinder = new ClickableGeometryFinder();
	private final SelectionStatePhotosEditor selectionsStatePhotosEditor =
			new SelectionStatePhotosEditor();
	private final SelectionDetectingNotificator notificator;
	
	/**
	 * Used for both screen coordinates when no geometry center can be mapped.
	 */
	private static final int INVALID_SCREEN_POSITION = -1;

	public GeometrySelectionDetector(SelectionDetectingNotificator notificator) {
		this.notificator = notificator;
	}
	
	public SelectionState detectSelectionSilently(Activity context, Geoobject geoobject) {
		// A silent call never reaches the notificator, so listeners are not called and the marker
		// pin is not dropped.
		return detectSelection(context, geoobject, true);
	}

	private SelectionState detectSelection(Activity context, Geoobject geoobject, boolean silently) {
		// A null geoobject gives null at once, without building a state or notifying anyone.
		if (geoobject != null) {
			// This is null when no selectable layer knows the id; the envelope and position are
			// then null too, and x and y become -1.
			Geometry geometry = getGeometry(geoobject.getGeometryId());
			geoobject.setGeometry(geometry);
			Rect selectionEnvelope = getSelectionEnvelope(geometry);
			float[] screenPosition = getScreenPositionOf(geometry);
			float x = screenPosition != null ? screenPosition[0] : INVALID_SCREEN_POSITION;
			float y = screenPosition != null ? screenPosition[1] : INVALID_SCREEN_POSITION;
			return detectSelection(context, geoobject, geometry, selectionEnvelope, x, y, silently);
		}
		return null;
	}
	
	/**
	 * Takes the first selectable layer, in configured order, whose inner id is non-negative; it
	 * returns a new Geometry on each call, unlike the finder's reused one.
	 */
	private Geometry getGeometry(long geometryId) {
		Geometry geometry = new Geometry();
		List<StyledLayer> layerStyles = Configuration.getMap().getAllLayerStyles();
		long localIdOfGeometry;
		for (StyledLayer layer : layerStyles) {
			if (!layer.isSelectable()) {
				continue;
			}
			localIdOfGeometry = layer.getInnerGeometryIdBy(geometryId);
			if (localIdOfGeometry >= 0) {
				layer.reuse(geometry, localIdOfGeometry);
				return geometry;
			}
		}
		return null;
	}
	
	private Rect getSelectionEnvelope(Geometry geometry) {
		Path path = geometry != null ? geometry.getPath() : null;
		if (path != null) {
			// A 2x2 box around the truncated path center; a center of (10.7, 5.2) gives (9, 4, 11,
			// 6), whose center (10, 5) later becomes the base position.
			return new Rect((int)path.centerX() - 1, (int)path.centerY() - 1,
					(int)path.centerX() + 1, (int)path.centerY() + 1);
		}
		return null;
	}
	
	private float[] getScreenPositionOf(Geometry geometry) {
		Path path = geometry != null ? geometry.getPath() : null;
		if (path != null) {
			// Converts the world-space center to screen coordinates with the current world
			// transformation.
			return WorldTransformation.matrix().map(path.centerX(), path.centerY());
		}
		return null;
	}
	
	public SelectionState detectSelection(Activity context, long id, String geoobjectType) {
		// geoobjectType decides which kind of geoobject the id query looks up.
		Geoobject geoobject = DatabaseHelper.executeOne(QueryFactory.geoobjectByIdQuery(id, geoobjectType));
		return detectSelection(context, geoobject, false);
	}

	public SelectionState detectSelection(Activity context, Geoobject geoobject) {
		return detectSelection(context, geoobject, false);
	}

	/**
	 * @return
	 *     <li> <code>null</code> if a listener stops propagation of the notify event
	 *     <li> selection state depended on surroundings.
	 */
	public SelectionState detectSelection(final Activity context, final Rect selectionEnvelope, final MotionEvent event) {
		// The finder returns its shared reusable geometry, so the geometry attached below is
		// overwritten by the next tap.
		final Geometry geometry = geometryFinder.find(selectionEnvelope);
		Geoobject geoobject = getGeoobjectFor(geometry);

		if (geoobject != null) {
			geoobject.setGeometry(geometry);
		}
		// Here the screen position is the tap point, not a mapped geometry center.
		return detectSelection(context, geoobject, geometry, selectionEnvelope, event.getX(), event.getY(), false);
	}
	
	private Geoobject getGeoobjectFor(Geometry geometry) {
		Geoobject geoobject = null;
		
		if (geometry != null) {
			// Looks up the geoobject by geometry id first, then by the geometry's geoobject id; if
			// both lookups fail, the result is null.
			geoobject = DatabaseHelper.executeOne(QueryFactory.geoobjectByGeometryIdQuery(geometry.getId()));
			
			if (geoobject == null) {
				geoobject = DatabaseHelper.executeOne(
						new GeoobjectWithoutGeometryByGeoobjectIdQuery(geometry.getGeoobjectId()));
			}
		}
		
		return geoobject;
	}
	
	private SelectionState detectSelection(final Activity context, Geoobject selectedGeoobject, Geometry markedGeometry,
			final Rect selectionEnvelope, final float x, final float y, boolean doNotNotifyListeners) {
		final SelectionState selectionState = new SelectionState(context);
		
		selectionState.setScreenPosition(x, y);
		
		// A geoobject brings its own geometry and its organizations; a geometry with no geoobject
		// gets an empty organization list; with neither, both stay unset.
		if (selectedGeoobject != null) {
			selectionState.setGeoobject(selectedGeoobject);
			
			Geometry geometry = selectedGeoobject.getGeometry();
			selectionState.addGeometry(geometry);
			
			selectionState.setOrganizations(getOrganizations(selectedGeoobject.getId()));
		} else if (markedGeometry != null) {
			selectionState.addGeometry(markedGeometry);
			selectionState.setOrganizations(Collections.<Long> emptyList());
		}
		
		setUpBasePointOfSelectionState(selectionState, selectedGeoobject, markedGeometry, selectionEnvelope);
		
		// Photo editing runs on the thread pool at the same time as notification, so it may still
		// be running when the state is returned.
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				selectionsStatePhotosEditor.edit(selectionState);
			}
		});
		
		// Short-circuit: a silent call skips notification entirely.
		if (!doNotNotifyListeners && notificator.notifyListenersAbout(selectionState)) {
			return null;
		}
		
		return selectionState;
	}
	
	/**
	 * Picks the base position in priority order: the envelope center, then the marked geometry's
	 * label, then the geoobject geometry's label; if none applies, the base position stays unset.
	 */
	private void setUpBasePointOfSelectionState(SelectionState selectionState, Geoobject selectedGeoobject,
			Geometry markedGeometry, Rect selectionEnvelope) {
		if (selectionEnvelope != null) {
			selectionState.setBasePosition(selectionEnvelope.centerX(), selectionEnvelope.centerY());
		} else if (markedGeometry != null && markedGeometry.hasLabel()) {
			selectionState.setBasePosition(markedGeometry.getLabelPositionX(), markedGeometry.getLabelPositionY());
		} else if (selectedGeoobject != null && selectedGeoobject.getGeometry() != null &&
				selectedGeoobject.getGeometry().hasLabel()) {
			Geometry geometry = selectedGeoobject.getGeometry();
			selectionState.setBasePosition(geometry.getLabelPositionX(), geometry.getLabelPositionY());
		}
	}

	private List<Long> getOrganizations(long buildingId) {
		final OrganizationIdByBuildingQuery query = new OrganizationIdByBuildingQuery(
				Configuration.getBrotherChainsState().getAllGeoobjects(buildingId));
		return DatabaseHelper.execute(query, Long.class);
	}
}
