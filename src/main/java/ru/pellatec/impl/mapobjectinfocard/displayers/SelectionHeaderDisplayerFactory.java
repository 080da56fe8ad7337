/*
 * Chooses the header displayer for a selection. A selected geoobject is matched by its type
 * string; otherwise the first selected geometry is matched by its layer id; otherwise the kind of
 * object carried as the map selection's extra decides. Any case that matches none of these gets
 * the common displayer.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;

import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.view.impl.selection.SelectionState;

public final class SelectionHeaderDisplayerFactory {

	private SelectionHeaderDisplayerFactory() {
	}

	public static SelectionHeaderDisplayer createFor(SelectionState selectionState, Context context) {
		Geoobject selectedGeoobject = selectionState.getSelectedGeoobject();
		if (selectedGeoobject != null) {
			// Type strings are compared exactly, so any other spelling falls through to the common
			// displayer.
			String geoobjectType = selectedGeoobject.getDtype();
			if (geoobjectType.equals("Building")) {
				return new BuildingHeaderDisplayer(selectionState, context);
			} else if (geoobjectType.equals("Street")) {
				return new StreetHeaderSelectionDisplayer(selectionState, context);
			} else if (geoobjectType.equals("RouteStation")) {
				return new StoppingHeaderSelectionDisplayer(selectionState, context);
			} else {
				return new CommonHeaderSelectionDisplayer(selectionState, context);
			}
		} else {
			Geometry selectedGeometry = selectionState.getFirstSelectedGeometry();
			if (selectedGeometry != null) {
				// Only geometries whose layer id is 65536 get the transport route header, which
				// reads the route itself from the selection extra.
				if (selectedGeometry.getLayerId() == 65536L) {
					return new TransportRouteHeaderSelectionDisplayer(selectionState, context);
				} else {
					return new GeometryHeaderSelectionDisplayer(selectionState, context);
				}
			} else {
				// A motorcar route extra is checked before a routing answer; a null extra fails
				// both checks and leads to the common displayer.
				if (selectionState.getMapSelection().getExtra() instanceof MotorcarRoute) {
					return new RouteHeaderSelectionDisplayer(selectionState, context);
				}
				if (selectionState.getMapSelection().getExtra() instanceof RoutingAnswer) {
					return new PublicTransportRouteHeaderSelectionDisplayer(selectionState, context);
				} else {
					return new CommonHeaderSelectionDisplayer(selectionState, context);
				}
			}
		}
	}
}
