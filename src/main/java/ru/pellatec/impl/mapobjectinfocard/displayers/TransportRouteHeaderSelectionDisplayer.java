/*
 * Header for a transport route taken from the map selection's extra. It shows a title line with
 * the route's name and transport type, then one line per route path naming its first and last
 * stations. The terminal names come from two database queries per path, run on every call, so
 * brief text costs the same queries as whole text. The thumbnail stays empty.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.view.ViewGroup;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.factory.TerminalStationsQuery;
import ru.pellatec.route.TransportRoute;
import ru.pellatec.route.TransportRoutePath;
import ru.pellatec.view.impl.selection.SelectionState;

public final class TransportRouteHeaderSelectionDisplayer extends SelectionHeaderDisplayer {

	private final SelectionState selectionState;

	public TransportRouteHeaderSelectionDisplayer(SelectionState selectionState, Context context) {
		super(context);
		this.selectionState = selectionState;
	}

	@Override
	public void displayWholeTextOn(ViewGroup containerViewGroup) {
		final TransportRoute route = getRoute();
		// Without a route extra nothing is added to the container.
		if (route == null) {
			return;
		}
		displayHeader(containerViewGroup, route);
		displayTerminalStations(route, containerViewGroup);
	}

	private TransportRoute getRoute() {
		if (selectionState.getMapSelection() == null) {
			return null;
		}
		final Object selectionExtra = selectionState.getMapSelection().getExtra();
		// Any extra that is not a TransportRoute yields null.
		if (selectionExtra == null || !(selectionExtra instanceof TransportRoute)) {
			return null;
		}

		return (TransportRoute) selectionExtra;
	}

	@Override
	public void displayBriefTextOn(ViewGroup containerViewGroup) {
		displayWholeTextOn(containerViewGroup);
	}

	@Override
	public void displayThumbnailOn(ViewGroup containerViewGroup) {
		// здесь ничего не выводится;
	}

	private void displayHeader(ViewGroup containerViewGroup, TransportRoute route) {
		// The transport type is joined by its string form, for example name "12" gives "12, "
		// followed by that form.
		final String headerText = route.getName() + ", " + route.getTransportType();
		containerViewGroup.addView(constructTextView(headerText));
	}

	private void displayTerminalStations(TransportRoute route, ViewGroup containerViewGroup) {
		for (TransportRoutePath path : route.getPaths()) {
			// The query built with true supplies the first station name, and the one built with
			// false supplies the end name.
			TerminalStationsQuery startTerminalStationQuery = new TerminalStationsQuery(route.getId(), path.getId(),
					true);
			String firstTerminalStationName = DatabaseHelper.executeOne(startTerminalStationQuery, String.class);
			TerminalStationsQuery endTerminalStationQuery = new TerminalStationsQuery(route.getId(), path.getId(), false);
			String endTerminalStationName = DatabaseHelper.executeOne(endTerminalStationQuery, String.class);
			// A path is skipped when either name is blank, so a route with three paths may show
			// fewer than three station lines; start "A" and end "B" give "A - B".
			if (!StringUtils.isBlank(firstTerminalStationName) && !StringUtils.isBlank(endTerminalStationName)) {
				containerViewGroup.addView(constructTextView(firstTerminalStationName + " - " + endTerminalStationName));
			}
		}
	}
}
