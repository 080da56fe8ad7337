package ru.pellatec.system;

import android.util.Log;

import java.util.Collection;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.DBInfo;
import ru.pellatec.impl.queries.DoesGeometryBelongToPrimitiveTableQuery;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.impl.style.impl.DefaultDecorator;
import ru.pellatec.impl.style.impl.DirectionDecorator;
import ru.pellatec.impl.style.impl.RoutesDecorator;
import ru.pellatec.impl.style.impl.StoppingsDecorator;
import ru.pellatec.spatial.geometry.Geometry;

/**
 * Static helpers over geometries. isHighlighted decides from the first style of a geometry's layer
 * whether the geometry can be highlighted, and canBeHighlighted requires that for every geometry
 * in a collection. getPrimitiveTableFor finds which primitive table holds a geometry id by
 * querying the tables one after another.
 */
public final class GeometryToolkit {

	private GeometryToolkit() {}

	public static boolean canBeHighlighted(Collection<Geometry> geometries) {
		for (Geometry geometry : geometries) {
			// Returns false at the first geometry that fails, and returns true for an empty
			// collection.
			if (!isHighlighted(geometry)) {
				return false;
			}
		}
		return true;
	}

	public static boolean isHighlighted(Geometry geometry) {
		boolean result = false;
		long layerId = geometry.getLayerId();
		List<StyledLayer> layerStyles = Configuration.getMap().getLayerStyles((int)layerId);
		for (StyledLayer styledLayer : layerStyles) {
			Class<?> layerDecorator = styledLayer.getDecorator();
			// The routes decorator qualifies even on a non-selectable layer, while the other three
			// decorators need a selectable layer.
			result = (styledLayer.isSelectable() && ((layerDecorator == DefaultDecorator.class)
					|| (layerDecorator == DirectionDecorator.class)
					|| (layerDecorator == StoppingsDecorator.class)))
					||(layerDecorator == RoutesDecorator.class);
			// Only the first style is checked because of this break. A layer with no styles gives
			// false.
			break;
		}
		return result;
	}

	public static String getPrimitiveTableFor(long geometryId) {
		Collection<String> allGeometryTables = DBInfo.getPrimitiveTables();

		for (String geometryTable : allGeometryTables) {
			boolean isGeometryBelongToTable = DatabaseHelper.executeOne(
					new DoesGeometryBelongToPrimitiveTableQuery(geometryId, geometryTable));
			// Returns the first table, in the collection's iteration order, whose query answers
			// true.
			if (isGeometryBelongToTable) {
				return geometryTable;
			}
		}

		Log.e("4geo", GeometryToolkit.class.toString()
		+ ": correct primitive table was not found, random table will be returned");
		// When no table matches, whichever table iterates first is returned. If there are no
		// primitive tables at all, next() throws NoSuchElementException.
		return allGeometryTables.iterator().next();
	}
}
