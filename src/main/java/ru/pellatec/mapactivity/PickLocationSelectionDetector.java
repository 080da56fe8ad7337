/*
 * A selection listener used while a route endpoint is being picked on the map. Each detected
 * selection becomes a PICK_ON_MAP endpoint at the selection's base point plus WorldOffset. That
 * endpoint is stored in the route conditions under the endpoint type ChooseSpecifyMethodFragment
 * reports. Once the conditions are complete, MapActivity is started with the
 * RUN_FIND_ROUTE_ASYNC_TASK action.
 */
package ru.pellatec.mapactivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import ru.pellatec.Actions;
import ru.pellatec.motorcarroute.ChooseSpecifyMethodFragment;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.NearestGeoobjectFinder;
import ru.pellatec.motorcarroute.RouteConditions;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.selection.SelectionDetectorListener;
import ru.pellatec.view.impl.selection.SelectionState;

/**
 * Класс, наблюдающий за вводом пользователем точки на экране в режиме
 * создания маршрута базы.
 */
public class PickLocationSelectionDetector implements SelectionDetectorListener {

	private NearestGeoobjectFinder finder = new NearestGeoobjectFinder();

	@Override
	public boolean onSelectionDetected(SelectionState selectionState, Context context) {
		RouteConditions routeConditions = MapView.getRouteManager().getRouteConditions();
		EndPoint endPoint = new EndPoint(EndPoint.SpecifyMethod.PICK_ON_MAP, 
				selectionState.getBasePointX() + WorldOffset.x(),
				selectionState.getBasePointY() + WorldOffset.y(),
				null, 0L, true, false, null);
		// Setting the endpoint under the current type replaces any endpoint picked earlier for
		// that type.
		routeConditions.setEndPoint(ChooseSpecifyMethodFragment.getEndpointType(), endPoint);
		
		// The context must be an Activity; any other context makes this cast throw.
		final Activity activity = (Activity)context;
		if (routeConditions.isComplete()) {
			Intent intent = new Intent(activity, MapActivity.class);
			intent.setAction(Actions.RUN_FIND_ROUTE_ASYNC_TASK);
			activity.startActivity(intent);
		}

		// Returns true in every case, so the selection is reported as handled even while the route
		// conditions are still incomplete.
		return true;
	}

	@Override
	public Priority getSelectionDetectingPriority() {
		return Priority.HIGHT;
	}
}
