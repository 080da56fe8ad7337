/*
 * Finds the street, building or route station whose geometry center lies closest to a location. It
 * queries every selectable map layer, in z-order, for geometry ids inside a square around the
 * location. It then loads each id's geoobject from the database, discards other types, and keeps
 * the one with the smallest distance, or returns null when none qualifies.
 */
package ru.pellatec.motorcarroute;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.GeometryToolkit;
import ru.pellatec.impl.PointD;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.impl.queries.factory.QueryFactory;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.Location;

public class NearestGeoobjectFinder {
	
	private static float SEARCH_SQUARE_SIDE_IN_METERS = 100;
	/**
	 * One shared Geometry that layer.reuse refills for each id; its contents are only valid until
	 * the next reuse call.
	 */
	private static Geometry geometry = new Geometry();
	private static List<String> typesOfSearchGeoobject = new ArrayList<String>();

	static {
		typesOfSearchGeoobject.add("Street");
		typesOfSearchGeoobject.add("Building");
		typesOfSearchGeoobject.add("RouteStation");
	}
	
	public static Geoobject find(Location currentLocation) {
		
		List<StyledLayer> layers = Configuration.getMap().getSortedByZOrderAllLayerStyles();
		
		// The constant is added on each side, so the square is twice that value wide: 200 units
		// centered on the location.
		RectF searchSquare = new RectF(
				(float)currentLocation.x() - SEARCH_SQUARE_SIDE_IN_METERS,
				(float)currentLocation.y() - SEARCH_SQUARE_SIDE_IN_METERS,
				(float)currentLocation.x() + SEARCH_SQUARE_SIDE_IN_METERS,
				(float)currentLocation.y() + SEARCH_SQUARE_SIDE_IN_METERS);

		double minLengthGeoobject = Double.MAX_VALUE;
		
		Geoobject nearestGeoobject = null;
		
		for (StyledLayer layer : layers) {
			
			if (!layer.isSelectable())
				continue;

			for (Long id : layer.query(searchSquare)) {

				layer.reuse(geometry, id);
				
				Geoobject geoobject = DatabaseHelper.executeOne(QueryFactory.geoobjectByGeometryIdQuery(geometry.getId()));
	
				if (geoobject == null || !typesOfSearchGeoobject.contains(geoobject.getDtype())) {
					continue;
				}

				PointD geometryCenter = new PointD(geometry.getPath().centerX(), geometry.getPath().centerY());
				
				double distanceBetween = GeometryToolkit.calculateSegmentLength(currentLocation.asPointD(), geometryCenter);
				// Strict comparison keeps the first geoobject found on a tie, which follows the
				// layer z-order.
				if (distanceBetween < minLengthGeoobject) {
					minLengthGeoobject = distanceBetween;
					nearestGeoobject = geoobject;
				}
			}
		}
		
		return nearestGeoobject;
	}
}
