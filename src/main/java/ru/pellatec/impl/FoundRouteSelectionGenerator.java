/*
 * Builds the map selection for a found route, anchored at the centre of the route's bounding
 * rectangle: that centre goes through the current world transformation to give the screen
 * position, and is stored untransformed as the base position.
 */
package ru.pellatec.impl;

import android.content.Context;
import android.graphics.Rect;

import ru.pellatec.route.Route;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.selection.CustomSelectionGenerator;
import ru.pellatec.view.impl.selection.SelectionState;

public class FoundRouteSelectionGenerator implements CustomSelectionGenerator {

	private Route route;

	public FoundRouteSelectionGenerator(Route route) {
		this.route = route;
	}

	@Override
	public SelectionState generate(Context context) {
		SelectionState state = new SelectionState(context);
		Rect envelope = route.getEnvelope();
		float[] screenPosition = WorldTransformation.matrix().map(envelope.centerX(), envelope.centerY());
		state.setScreenPosition(screenPosition[0], screenPosition[1]);
		state.setBasePosition(envelope.centerX(), envelope.centerY());
		state.setMapSelection(route);

		return state;
	}

}
