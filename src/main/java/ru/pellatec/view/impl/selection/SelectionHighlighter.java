/*
 * Turns a SelectionState into a map highlight through MapView: a ready MapSelection wins, then the
 * selected geoobject, then the ids of the selected geometries. unhighlight clears whatever was
 * set.
 */
package ru.pellatec.view.impl.selection;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.GeometryToolkit;
import ru.pellatec.view.MapView;

public final class SelectionHighlighter {

	private SelectionHighlighter() {
	}

	/**
	 * If there is no MapSelection and GeometryToolkit rejects the geometries, nothing is
	 * highlighted and any earlier highlight stays.
	 */
	public static void highlight(SelectionState state) {
		if (state.getMapSelection() != null) {
			MapView.setSelection(state.getMapSelection());
		} else if (GeometryToolkit.canBeHighlighted(state
				.getSelectedGeometries())) {
			highlightGeometriesOf(state);
		}
	}

	private static void highlightGeometriesOf(SelectionState state) {
		if (state.getSelectedGeoobject() != null) {
			MapView.setSelection(state);
		} else {
			MapView.setSelection(getIdsOf(state.getSelectedGeometries()));
		}
	}

	private static List<Long> getIdsOf(List<Geometry> geometries) {
		List<Long> ids = new ArrayList<Long>(geometries.size());
		for (Geometry geometry : geometries)
			ids.add(geometry.getId());
		return ids;
	}

	public static void unhighlight() {
		MapView.unsetSelection();
	}

}
