/*
 * Builds the header for a public transport route selection: an optional switcher between
 * alternative routes, the start and finish end points, and a dropdown-like route label. The
 * switcher exists only when the route manager holds exactly two or three found routes. Each radio
 * button shows one route's travel time, and the button of the active route starts checked.
 * Checking another button maps its id back to a route index, makes that route active in the route
 * manager and passes it to the map activity. The thumbnail hides its container and two gradients.
 */
package ru.pellatec.impl.mapobjectinfocard.displayers;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

import ru.pellatec.R;
import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.EndPointsToolkit;
import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.route.Route;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.selection.SelectionState;

public class PublicTransportRouteHeaderSelectionDisplayer extends CommonHeaderSelectionDisplayer {

    /**
     * Localized word shown as the dropdown-like label.
     */
    private final String ROUTE;

    private RoutingAnswer answer;
    private LayoutInflater inflater;
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * Pixel size read from a dimension resource and truncated to int.
     */
    private final int SWITCHER_MARGIN;

    private RouteManager routeManager;
    /**
     * Reverse map used by the change listener; second_item and middle_item both map to 1 because
     * the two- and three-item layouts name their second button differently.
     */
    private final SparseIntArray BUTTON_ID_TO_ROUTE_INDEX_MAP;
    /**
     * Route index to button id in the two-item layout; the active index must be 0 or 1.
     */
    private final SparseIntArray TWO_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP;
    /**
     * Route index to button id in the three-item layout; the active index must be 0, 1 or 2.
     */
    private final SparseIntArray THREE_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP;

    PublicTransportRouteHeaderSelectionDisplayer(SelectionState selectionState, Context context) {
        super(selectionState, context);
        // The selection itself, not its extra, must be a RoutingAnswer.
        answer = (RoutingAnswer) selectionState.getMapSelection();
        inflater = LayoutInflater.from(context);
        // When the context is not a FragmentActivity, fragmentManager stays null and
        // displayBriefTextOn adds nothing.
        if (context instanceof FragmentActivity)
            fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
        allTextWithNormalWeight = true;
        ROUTE = context.getString(R.string.route_word);
        this.context = context;
        SWITCHER_MARGIN = (int) context.getResources().getDimension(R.dimen.public_transport_route_selector_margin);

        // Read once and shared with the listener created in setOnClickListener.
        routeManager = MapView.getRouteManager();
        BUTTON_ID_TO_ROUTE_INDEX_MAP = new SparseIntArray();
        BUTTON_ID_TO_ROUTE_INDEX_MAP.put(R.id.first_item, 0);
        BUTTON_ID_TO_ROUTE_INDEX_MAP.put(R.id.second_item, 1);
        BUTTON_ID_TO_ROUTE_INDEX_MAP.put(R.id.middle_item, 1);
        BUTTON_ID_TO_ROUTE_INDEX_MAP.put(R.id.last_item, 2);
        TWO_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP = new SparseIntArray();
        TWO_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.put(0, R.id.first_item);
        TWO_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.put(1, R.id.second_item);
        THREE_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP = new SparseIntArray();
        THREE_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.put(0, R.id.first_item);
        THREE_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.put(1, R.id.middle_item);
        THREE_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.put(2, R.id.last_item);
    }

    @Override
    public void displayBriefTextOn(ViewGroup container) {
        if (fragmentManager == null)
            return;
        // Each call to constructRouteSelector inflates a new group and reads the route manager
        // again, so the group tested for null and the group added are separate objects.
        if(constructRouteSelector() != null) container.addView(constructRouteSelector());
        container.addView(
                EndPointsToolkit.constructEndPointsView(
                        R.drawable.a_pin,
                        R.drawable.b_pin,
                        answer.getStart().toString(),
                        answer.getFinish().toString(), context));
        displayDropdownAlikeText(container, ROUTE);
    }

    @Override
    public void displayWholeTextOn(ViewGroup container) {
        displayBriefTextOn(container);
    }

    @Override
    public void displayThumbnailOn(ViewGroup container) {

        // The gradients are found from the root view, so they need not lie inside the container.
        final View root = container.getRootView();
        final View thumbnailGradient = root.findViewById(R.id.map_object_info_card_edge_gradient);
        final View thumbnailPhotoGradient = root.findViewById(R.id.map_object_info_card_photo_gradient);
        thumbnailGradient.setVisibility(View.GONE);
        thumbnailPhotoGradient.setVisibility(View.GONE);

        container.setVisibility(View.GONE);

    }

    private RadioGroup constructRouteSelector() {
        final RadioGroup selector = inflateAndFillSwitcher();
        if (selector == null) {
            return null;
        }
        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins go left, top, right, bottom; with SWITCHER_MARGIN of 8 px this gives (0, 8, 8,
        // 8).
        params.setMargins(0, SWITCHER_MARGIN, SWITCHER_MARGIN, SWITCHER_MARGIN);
        selector.setLayoutParams(params);
        // The listener is attached after inflateAndFillSwitcher has checked the active button, so
        // that initial check does not select a route.
        setOnClickListener(selector);
        return selector;
    }

    private RadioGroup inflateAndFillSwitcher() {

        // Found routes are cast to RoutingAnswer below, so every element must be one.
        final List<Route> routes = routeManager.getFoundRoutes();
        final int activeRouteIndex = routeManager.getActiveRouteIndex();
        int size = routes.size();
        RadioGroup layout = null;

        // Any other count (zero, one, four or more) leaves layout null, and no switcher is shown.
        if (size == 2) {
            layout = (RadioGroup) inflater.inflate(R.layout.two_item_selector, null, false);
            final RadioButton firstSelector = (RadioButton) layout.findViewById(R.id.first_item);
            final RadioButton secondSelector = (RadioButton) layout.findViewById(R.id.second_item);
            final RoutingAnswer firstRoute = (RoutingAnswer) routes.get(0);
            final RoutingAnswer secondRoute = (RoutingAnswer) routes.get(1);

            firstSelector.setText(HumanizeToolkit.time(firstRoute.getTimeInSec()));
            secondSelector.setText(HumanizeToolkit.time(secondRoute.getTimeInSec()));

            // Example: with active index 1, the id is second_item and that button starts checked.
            final RadioButton activeButton = (RadioButton) layout.findViewById(TWO_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.get(activeRouteIndex));
            activeButton.setChecked(true);
        } else if (routes.size() == 3) {
            layout = (RadioGroup) inflater.inflate(R.layout.three_item_selector, null, false);
            final RadioButton firstSelector = (RadioButton) layout.findViewById(R.id.first_item);
            final RadioButton secondSelector = (RadioButton) layout.findViewById(R.id.middle_item);
            final RadioButton thirdSelector = (RadioButton) layout.findViewById(R.id.last_item);
            final RoutingAnswer firstRoute = (RoutingAnswer) routes.get(0);
            final RoutingAnswer secondRoute = (RoutingAnswer) routes.get(1);
            final RoutingAnswer thirdRoute = (RoutingAnswer) routes.get(2);

            firstSelector.setText(HumanizeToolkit.time(firstRoute.getTimeInSec()));
            secondSelector.setText(HumanizeToolkit.time(secondRoute.getTimeInSec()));
            thirdSelector.setText(HumanizeToolkit.time(thirdRoute.getTimeInSec()));

            final RadioButton activeButton = (RadioButton) layout.findViewById(THREE_ITEM_SWITCHER_ROUTE_INDEX_TO_BUTTON_ID_MAP.get(activeRouteIndex));
            activeButton.setChecked(true);
        }

        return layout;
    }

    private void setOnClickListener(RadioGroup selector) {
        selector.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Example: checking middle_item gives index 1, the same index as second_item in
                // the two-item layout.
                final int newActiveRouteIndex = BUTTON_ID_TO_ROUTE_INDEX_MAP.get(checkedId);
                routeManager.setActiveRouteIndex(newActiveRouteIndex);
                // The manager's active index is updated first; the route at that index is then
                // passed to the map activity, so context must be a MapActivity.
                List<Route> routes = routeManager.getFoundRoutes();
                ((MapActivity) context).selectRoute(routes.get(newActiveRouteIndex));
            }
        });
    }
}
