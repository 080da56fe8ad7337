/*
 * Selects or moves to a geoobject given only its id, loading it as a building primitive first and
 * as a road primitive otherwise, then building a silent selection state. When a base point can be
 * found, the selection is highlighted and the viewport is moved to show it; after that the
 * activity is told about the selection or the move. No listener on the notificator is called on
 * this path.
 */
package ru.pellatec.view.impl.selection;

import android.graphics.PointF;
import android.graphics.Rect;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.GeoobjectToolKit;
import ru.pellatec.view.MapView;

public class GeoobjectSelector {

	private final GeometrySelectionDetector selectionDetector;

	public GeoobjectSelector(GeometrySelectionDetector selectionDetector) {
		this.selectionDetector = selectionDetector;
	}
	
	/**
	 * The activity is told even when no base point is found, in which case nothing is highlighted
	 * and the view does not move.
	 */
	public SelectionState selectGeoobject(long geoobjectId, MapActivity activity) {
		SelectionState state = getSelection(geoobjectId, activity);
		if (state != null) {
			PointF basePoint = determineBasePoint(state);
			if (basePoint != null) {
				SelectionHighlighter.highlight(state);
				moveViewToSelection(state, basePoint);
			}
			activity.onSelectionDetected(state, activity);
		}

		return state;
	}

	/**
	 * Same steps as selectGeoobject, but ends with moveToLocation instead of onSelectionDetected.
	 */
	public SelectionState moveToGeoobject(long geoobjectId, MapActivity activity) {
		SelectionState state = getSelection(geoobjectId, activity);
		if (state != null) {
			PointF basePoint = determineBasePoint(state);
			if (basePoint != null) {
				SelectionHighlighter.highlight(state);
				moveViewToSelection(state, basePoint);
			}
			activity.moveToLocation(state, activity);
		}

		return state;
	}

	public SelectionState getSelection(long geoobjectId, MapActivity activity) {
		Geoobject geoobject = getGeoobject(geoobjectId);
		SelectionState detectedSelectionState = selectionDetector.detectSelectionSilently(activity, geoobject);
		return detectedSelectionState;
	}
	
	private PointF determineBasePoint(SelectionState state) {
		PointF basePoint = new PointF();
		
		// A base coordinate that is 0 on either axis counts as missing; (0, 15) falls back to the
		// center of the first geometry's envelope.
		if (state.getBasePointX() != null && state.getBasePointY() != null &&
				state.getBasePointX() != 0f && state.getBasePointY() != 0f) {
			basePoint.x = state.getBasePointX();
			basePoint.y = state.getBasePointY();
		} else {
			Geometry selectedGeometry = state.getFirstSelectedGeometry();
			if (selectedGeometry != null) {
				Rect envelop = selectedGeometry.computeEnvelope();
				basePoint.x = envelop.centerX();
				basePoint.y = envelop.centerY();
			} else {
				basePoint = null;
			}
		}
		
		return basePoint;
	}
	
	private Geoobject getGeoobject(long geoobjectId) {
		// The building primitive is tried first; the road primitive is looked up only when that
		// lookup returns null.
		Geoobject geoobject = DatabaseHelper.executeOne(
				QueryFactory.geoobjectByIdQuery(geoobjectId, "buildingprimitive"));
		return geoobject != null ? geoobject : DatabaseHelper.executeOne(
				QueryFactory.geoobjectByIdQuery(geoobjectId, "roadprimitive"));
	}

	private void moveViewToSelection(SelectionState selectionState, PointF basePoint) {
		if (selectionState == null || basePoint == null) {
			return;
		}
		
		// Если геометрия не влезает в окно, то увеличиваем видимую область
		Rect envelopToFocus = determineEnvelopToShow(
				selectionState,
				basePoint,
				selectionState.getSelectedEnvelope(),
				MapView.getViewPort().getLimitation().getMinViewPortCopy());

		// Увеличиваем окно в 2 раза
		RectToolkit.scale(envelopToFocus, 2.0);
		// The envelope shown has been doubled in size around the chosen area.
		MapView.getViewPort().showEnvelope(envelopToFocus);
	}

	/**
	 * windowEnvelop is a copy of the minimum viewport, and RectToolkit.moveTo changes it in place.
	 */
	private Rect determineEnvelopToShow(SelectionState state, PointF basePoint, Rect selectedEnvelope, final Rect windowEnvelop) {
		if (isAtLeastOneSideBigger(selectedEnvelope, windowEnvelop)) {
			// Выделенная область больше минимального окна
			return selectedEnvelope;
		}

		RectToolkit.moveTo(windowEnvelop, (int) basePoint.x, (int) basePoint.y);
		// A non-null state comes only from a non-null geoobject, so getSelectedGeoobject has a
		// value here.
		Rect geoobjectEnvelope = GeoobjectToolKit.getGeoobjectEnvelope(state.getSelectedGeoobject().getId(), windowEnvelop);
		if (isAtLeastOneSideBigger(geoobjectEnvelope, windowEnvelop)) {
			// Границы геообъекта больше окна, сдвинутого к базовой точке
			return geoobjectEnvelope;
		}

		return windowEnvelop;
	}

	/**
	 * The test is strict, so an envelope of exactly the pattern's size does not count as bigger.
	 */
	private boolean isAtLeastOneSideBigger(Rect researchedEnvelop, Rect pattern) {
		return (researchedEnvelop.width() > pattern.width()) ||
				(researchedEnvelop.height() > pattern.height());
	}
}
