package ru.pellatec.impl.mapobjectinfocard;

import android.content.Context;
import android.graphics.Rect;

import ru.pellatec.route.TransportRoute;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.selection.CustomSelectionGenerator;
import ru.pellatec.view.impl.selection.SelectionState;

/**
 * Builds a selection of a whole transport route, placed at the centre of the view port that was
 * fitted to the route.
 */
public class RouteSelectionGenerator implements CustomSelectionGenerator {

	private final TransportRoute route;
	private final Rect viewPort;

	public RouteSelectionGenerator(TransportRoute route, Rect viewPort) {
		this.route = route;
		this.viewPort = viewPort;
	}

	@Override
	public SelectionState generate(Context context) {
		SelectionState state = new SelectionState(context);
		float[] screenPosition = WorldTransformation.matrix().map(viewPort.centerX(), viewPort.centerY());
		state.setScreenPosition(screenPosition[0], screenPosition[1]);
		state.setBasePosition(viewPort.centerX(), viewPort.centerY());
		state.setMapSelection(new RouteOnMapSelection(route));

		return state;
	}

}
