/*
 * Chooses the tail displayer for a selection in this order: a selected stop first, then a motorcar
 * route or a public transport routing answer as the map selection extra. The common tail displayer
 * handles anything else.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.support.v4.app.FragmentActivity;

import ru.pellatec.impl.database.Geoobject;
import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.view.impl.selection.SelectionState;

public final class SelectionTailDisplayerFactory {

	private SelectionTailDisplayerFactory() {
	}

	public static SelectionTailDisplayer createFor(SelectionState selectionState, FragmentActivity activity) {
		Geoobject selectedGeoobject = selectionState.getSelectedGeoobject();
		// A stop wins even when the map selection also carries a route extra, because this check
		// runs first.
		if (selectedGeoobject != null && selectedGeoobject.getDtype().equals("RouteStation")) {
			return new StoppingTailSelectionDisplayer(selectionState, activity);
		}
		// With no map selection the extra checks are skipped and the common displayer is returned.
		if (selectionState.getMapSelection() != null) {
			if (selectionState.getMapSelection().getExtra() instanceof MotorcarRoute) {
				return new RouteTailSelectionDisplayer(selectionState, activity);
			}
			if (selectionState.getMapSelection().getExtra() instanceof RoutingAnswer) {
				return new PublicTransportRouteTailSelectionDisplayer(selectionState, activity);
			}
		}

		return new CommonTailSelectionDisplayer(selectionState, activity);
	}

}
