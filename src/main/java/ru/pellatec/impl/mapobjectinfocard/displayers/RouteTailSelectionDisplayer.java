/*
 * Fills the info card's tail for a motorcar route: it switches the card to the RouteTips fragment
 * and replaces that fragment's tip list with the route's tips.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.support.v4.app.FragmentActivity;

import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.motorcarroute.RouteTipsFragment;
import ru.pellatec.view.impl.selection.SelectionState;

public class RouteTailSelectionDisplayer extends CommonTailSelectionDisplayer {

    private MotorcarRoute route;

    /**
     * Class's constructor.
     *
     * @param selectionState selection whose extra holds the displayed route
     */
    public RouteTailSelectionDisplayer(SelectionState selectionState, FragmentActivity activity) {
        super(selectionState, activity);
        // The route is read once here; display uses this stored reference even if the selection's
        // extra changes later.
        route = (MotorcarRoute) selectionState.getMapSelection().getExtra();
    }

    @Override
    public void display() {
        RouteTipsFragment fragment = (RouteTipsFragment) InfoCardSelector.selectView(InfoCardSelector.RouteTips, activity);
        // The adapter's own list is cleared and refilled in place, then notifyDataSetChanged makes
        // the list redraw; without it, stale rows would stay on screen.
        fragment.getRouteTipsAdapter().getTips().clear();
        fragment.getRouteTipsAdapter().getTips().addAll(route.getTips());
        fragment.getRouteTipsAdapter().notifyDataSetChanged();
    }
}
