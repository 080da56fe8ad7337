/*
 * Wraps a transport route as a map selection. The route's geometry ids are turned into an array
 * once, at construction. Every other query either reads straight from the route (envelope, extra
 * data) or returns a fixed value (name).
 */
package ru.pellatec.impl.mapobjectinfocard;

import android.graphics.Rect;
import android.graphics.RectF;

import ru.pellatec.route.TransportRoute;
import ru.pellatec.system.CollectionsToolKit;
import ru.pellatec.view.MapSelection;

final class RouteOnMapSelection implements MapSelection {

	private final TransportRoute route;
	private final long[] selectedIds;

	RouteOnMapSelection(TransportRoute route) {
		this.route = route;
		selectedIds = CollectionsToolKit.getArrayFromCollection(route.getGeometriesIds());
	}

	@Override
	public long[] getSelectedIds() {
		return selectedIds;
	}

	@Override
	public boolean isEmpty() {
		// The selection counts as empty when the route had no geometry ids at construction time.
		return selectedIds.length == 0;
	}

	@Override
	public Object getExtra() {
		return route;
	}

	@Override
	public Rect getEnvelope() {
		return route.getEnvelope();
	}

	@Override
	public RectF getFloatEnvelope() {
		// Builds a float rectangle from the same integer envelope that getEnvelope returns.
		return new RectF(route.getEnvelope());
	}

	@Override
	public String getName() {
		return "ru.pellatec.impl.style.impl.RoutesDecorator.TRANSPORT_ROUTE_ON_MAP_SELECTION";
	}
}
