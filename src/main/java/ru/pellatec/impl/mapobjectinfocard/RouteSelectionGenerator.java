package ru.pellatec.impl.mapobjectinfocard;

import android.content.Context;
import android.graphics.Rect;

import java.util.List;

import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.route.TransportRoute;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.Configuration;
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
		// The screen position is the view port's centre mapped by the current world
		// transformation; the base position keeps the unmapped centre.
		float[] screenPosition = WorldTransformation.matrix().map(viewPort.centerX(), viewPort.centerY());
		state.setScreenPosition(screenPosition[0], screenPosition[1]);
		state.setBasePosition(viewPort.centerX(), viewPort.centerY());
		state.setMapSelection(new RouteOnMapSelection(route));
		// A geometry of the route's ways, so the card shows the route's header.
		List<StyledLayer> ways = Configuration.getMap().getLayerStyles(65536);
		// Without a styled layer or any route geometry, the state carries only the route
		// selection. Only the route's first geometry id is used.
		if (!ways.isEmpty() && !route.getGeometriesIds().isEmpty()) {
			Geometry geometry = new Geometry();
			ways.get(0).reuse(geometry, ways.get(0).getInnerGeometryIdBy(route.getGeometriesIds().get(0)));
			state.addGeometry(geometry);
		}

		return state;
	}

}
