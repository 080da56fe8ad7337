/*
 * Builds the header for a motorcar route selection and wires the thumbnail's go button. The brief
 * and whole text are identical: a first line with travel time and length, the start and finish end
 * points, and the dropdown-like route label. The go button gets a listener only when a current
 * location is known and lies within the viewport's reachable area. Pressing it records the trip in
 * the route search history, switches the map activity into navigator mode and contracts the info
 * card.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.mapobjectinfocard.MovementBehaviorController;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.mapactivity.NavigatorSwitcher;
import ru.pellatec.motorcarroute.EndPointsToolkit;
import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.motorcarroute.RouteSearchHistory;
import ru.pellatec.motorcarroute.RouteSearchHistoryItem;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.pellatec.view.viewport.ViewPort;

public class RouteHeaderSelectionDisplayer extends CommonHeaderSelectionDisplayer {

    private MotorcarRoute route;
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    private final String ROUTE;

    /**
     * Class's constructor.
     *
     * @param state original selection state
     */
    RouteHeaderSelectionDisplayer(SelectionState state, Context context) {
        super(state, context);
        // The route is the selection's extra, not the selection itself, and must be a
        // MotorcarRoute.
        route = (MotorcarRoute) state.getMapSelection().getExtra();

        inflater = LayoutInflater.from(context);
        // When the context is not a FragmentActivity, fragmentManager stays null and
        // displayBriefTextOn adds nothing.
        if (context instanceof FragmentActivity)
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        ROUTE = context.getString(R.string.route_word);
        allTextWithNormalWeight = true;
    }

    @Override
    public void displayBriefTextOn(ViewGroup container) {
        if (fragmentManager == null)
            return;

        ViewGroup firstLine = (ViewGroup) inflater.inflate(R.layout.route_info_card_first_line, null, false);
        final TextView firstLineText = (TextView) firstLine.findViewById(R.id.first_line_content);
        // If the two humanized values are "25 min" and "12 km", the line reads "25 min (12 km)".
        firstLineText.setText(String.format("%s (%s)", route.getHumanizedTravelTime(), route.getHumanizedLength()));

        container.addView(firstLine);

        container.addView(
                EndPointsToolkit.constructEndPointsView(
                        R.drawable.a_pin,
                        R.drawable.b_pin,
                        route.getStart().toString(),
                        route.getFinish().toString(), context));
        displayDropdownAlikeText(container, ROUTE);

    }

    @Override
    public void displayWholeTextOn(ViewGroup container) {
        displayBriefTextOn(container);
    }

    @Override
    public void displayThumbnailOn(ViewGroup container) {

        // When this returns false, no listener is attached to the go button here.
        if (!isUserInCurrentTown())
            return;

        // The go button is found two levels above the container, so that ancestor must hold
        // R.id.button_go.
        final View thumbnailContainer = (View) container.getParent().getParent();

        final View goButton = thumbnailContainer.findViewById(R.id.button_go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history entry takes the route's end points, the current time in
                // milliseconds, 0 and the chosen town's id.
                RouteSearchHistoryItem item = new RouteSearchHistoryItem(
                        route.getStart(),
                        route.getFinish(),
                        System.currentTimeMillis(),
                        0,
                        Configuration.getChosenTown().getTownId()
                );
                RouteSearchHistory.addHistoryItem(item);

                // The click handler casts context, so the displayer must be built with a
                // MapActivity.
                final MapActivity mapActivity = (MapActivity) context;
                mapActivity.switchMode(new NavigatorSwitcher(mapActivity), new Intent());

                // After the mode switch, the info card is contracted.
                mapActivity.getInfoCardBehaviorController().getExpander().
                        expandTo(MovementBehaviorController.Expansion.CONTRACTED, false);
            }
        });
    }

    /**
     * Checks if current town is the one where the user is.
     *
     * @return true, if user is in current town. Otherwise - false.
     */
    public boolean isUserInCurrentTown() {
        final ViewPort viewPort = MapView.getViewPort();

        final Location location =
                Mobile4geo.getLocationService().getCurrentBestLocation();
        // With no known location the user counts as outside the town.
        if (location == null)
            return false;
        // Converts latitude and longitude (EPSG:4326) into the EPSG:3395-based local coordinates
        // that the viewport checks.
        final double[] coordinates = EPSGConverter.epsg4326To3395Local(location.getLatitude(),
                location.getLongitude());
        ru.pellatec.system.Location currentLocalLocation = new ru.pellatec.system.Location(coordinates[0],
                coordinates[1]);

        // The coordinates are truncated to int before the reachability test.
        if (!viewPort.isPositionReachable((int) currentLocalLocation.x(), (int) currentLocalLocation.y())) {
            return false;
        }

        return true;
    }
}
