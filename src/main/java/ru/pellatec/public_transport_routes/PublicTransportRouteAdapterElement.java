/*
 * Binds one RoutingAnswer to a list-row view, showing the total duration, the name of the first
 * station place, and a strip of icons with one group per path segment (walk, transport or
 * transfer), separated by arrows. The constructor reads the transport type keys from the database
 * once and maps each type index to a drawable, and setup uses that map for the transport icons.
 * inflate creates the row, isSuitable checks that a recycled view has the needed child ids, setup
 * fills the row and clear empties it. setup only appends to the FlowLayout, so a reused view must
 * go through clear first or the old icons stay.
 */
package ru.pellatec.public_transport_routes;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apmem.tools.layouts.FlowLayout;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.AbstractArrayAdapterElement;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.RouteNameQuery;
import ru.pellatec.impl.queries.StationPlaceNameById;
import ru.pellatec.impl.queries.TransportTypeKeysQuery;
import ru.pellatec.publicroute.answer.RouteByType;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.publicroute.answer.RoutingAnswerAbstractPath;
import ru.pellatec.publicroute.answer.RoutingAnswerTransferPath;
import ru.pellatec.publicroute.answer.RoutingAnswerTransportPath;
import ru.pellatec.publicroute.answer.RoutingAnswerWalkPath;
import ru.pellatec.system.HumanizeToolkit;

public class PublicTransportRouteAdapterElement implements AbstractArrayAdapterElement {

    private RoutingAnswer answer;

    /**
     * Extra height in pixels that createVerticalSpacing adds to the arrow size.
     */
    final int foundRouteViewSpacing;

    private final String BUS_TAXI_KEY = "bustaxi";
    private final String BUS_KEY = "bus";
    private final String TRAM_KEY = "tram";
    private final String TROLLEY_KEY = "trolley";

    private final String ROUTE_NUMBERS_SEPARATOR = ", ";

    private final Map<String, Integer> transportTypeKeyToResourceIdMap;
    /**
     * Maps a database transport type index to a drawable id; indices whose key is not in
     * transportTypeKeyToResourceIdMap get no entry.
     */
    private final SparseIntArray transportTypeIndexToResource;


    public PublicTransportRouteAdapterElement(RoutingAnswer answer) {
        this.answer = answer;

        transportTypeKeyToResourceIdMap = new HashMap<>();
        // Both the bustaxi and bus keys share the bus icon.
        transportTypeKeyToResourceIdMap.put(BUS_TAXI_KEY, R.drawable.bus);
        transportTypeKeyToResourceIdMap.put(BUS_KEY, R.drawable.bus);
        transportTypeKeyToResourceIdMap.put(TRAM_KEY, R.drawable.tram);
        transportTypeKeyToResourceIdMap.put(TROLLEY_KEY, R.drawable.trolley);

        // Each pair holds a type index (first) and a key string (second); the keys are compared
        // with the four constants above.
        List<Pair<Integer, String>> transportTypePairs = DatabaseHelper.execute(new TransportTypeKeysQuery());

        transportTypeIndexToResource = new SparseIntArray();

        for (Pair<Integer, String> transportTypePair : transportTypePairs) {
            // An unknown key gives null from the map and is skipped.
            Integer resourceId = transportTypeKeyToResourceIdMap.get(transportTypePair.second);
            if (resourceId != null) {
                transportTypeIndexToResource.put(transportTypePair.first, resourceId);
            }
        }

        foundRouteViewSpacing = Mobile4geo.getAppContext().getResources().getDimensionPixelSize(R.dimen.found_public_route_view_spacing);
    }

    public RoutingAnswer getAnswer() {
        return answer;
    }

    public void setAnswer(RoutingAnswer answer) {
        this.answer = answer;
    }

    @Override
    public boolean isSuitable(View view) {
        // True only if all four ids are present; arrow is checked here although setup never
        // touches it.
        return view.findViewById(R.id.route_pathes) != null && view.findViewById(R.id.route_duration) != null && view.findViewById(R.id.arrow) != null && view.findViewById(R.id.first_station_name) != null;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.public_transport_adapter_element, null, false);
    }

    @Override
    public void setup(View view) {
        FlowLayout container = (FlowLayout) view.findViewById(R.id.route_pathes);
        TextView textDuration = (TextView) view.findViewById(R.id.route_duration);

        fillRoutePathes(container);

        textDuration.setText(HumanizeToolkit.time(answer.getTimeInSec()));

        // With no paths, the first station name is not set, so it keeps whatever text it had
        // before.
        if (!answer.getPaths().isEmpty()) {
            // the route always starts with a walk to the first station place
            long firstStationPlace = ((RoutingAnswerWalkPath) answer.getPaths().get(0)).getToStationPlace();

            String stationPlaceName = DatabaseHelper.executeOne(new StationPlaceNameById(firstStationPlace));

            TextView firstStationName = (TextView) view.findViewById(R.id.first_station_name);

            Context context = Mobile4geo.getAppContext();
            firstStationName.setText(String.format("%s: %s", context.getString(R.string.from), stationPlaceName));
        }
    }

    private void fillRoutePathes(FlowLayout container) {
        final List<RoutingAnswerAbstractPath> paths = answer.getPaths();

        // The container's context must be an Activity, because the transport rows are inflated
        // with the Activity's LayoutInflater.
        Activity activity = (Activity) container.getContext();

        // For a walk, a transport with two route types, then a walk, the container gets: human,
        // arrow, spacer, two transport views, arrow, spacer, human, spacer.
        for (RoutingAnswerAbstractPath path : paths) {
            List<View> pathesRepresentation = new ArrayList<>();

            if (path instanceof RoutingAnswerWalkPath) {
                createWalkPartRepresentation(activity, pathesRepresentation);
            } else if (path instanceof RoutingAnswerTransportPath) {
                createTransportPartRepresentation(activity, (RoutingAnswerTransportPath) path, pathesRepresentation);
            } else if (path instanceof RoutingAnswerTransferPath) {
                createTransferPartRepresentation(activity, pathesRepresentation);
            } else {
                // An unknown path type adds nothing, not even a separator or spacer.
                continue;
            }

            for (View partRepresentation : pathesRepresentation) {
                container.addView(partRepresentation);
            }

            // No arrow after the last path; the position comes from indexOf, which returns the
            // first element equal to this one.
            if (paths.indexOf(path) < paths.size() - 1) {
                container.addView(createSeparator(activity));
            }

            container.addView(createVerticalSpacing(activity));
        }
    }

    /**
     * Zero-width view whose height is the separator size plus foundRouteViewSpacing, for example
     * 24 + 8 = 32 px.
     */
    private View createVerticalSpacing(Context context) {
        View result = new View(context);

        int arrowSize = (int) context.getResources().getDimension(R.dimen.path_separator_size);

        result.setLayoutParams(new LinearLayout.LayoutParams(0, arrowSize + foundRouteViewSpacing));

        return result;
    }

    private View createSeparator(Context context) {
        ImageView result = new ImageView(context);
        result.setImageResource(R.drawable.organization_title_arrow);

        int margin = (int) context.getResources().getDimension(R.dimen.path_separator_margin);
        int size = (int) context.getResources().getDimension(R.dimen.path_separator_size);

        // The margin goes on both sides of the width: with size 20 and margin 4 the arrow is 28
        // wide and 20 high.
        result.setLayoutParams(new LinearLayout.LayoutParams(size + 2 * margin, size));

        return result;
    }

    private void createWalkPartRepresentation(Context context, List<View> representation) {
        ImageView human = new ImageView(context);
        human.setImageResource(R.drawable.human);

        int humanImageWidth = (int) context.getResources().getDimension(R.dimen.walk_image_width);
        int humanImageHeight = (int) context.getResources().getDimension(R.dimen.walk_image_height);

        human.setLayoutParams(new LinearLayout.LayoutParams(humanImageWidth, humanImageHeight));

        representation.add(human);
    }

    private void createTransferPartRepresentation(Context context, List<View> representation) {
        ImageView transfer = new ImageView(context);
        transfer.setImageResource(R.drawable.transfer);

        int size = (int) context.getResources().getDimension(R.dimen.transfer_image_size);
        transfer.setLayoutParams(new LinearLayout.LayoutParams(size, size));

        representation.add(transfer);
    }

    /**
     * Adds one inflated view per RouteByType; the first uses first_transport_route_path and the
     * rest use transport_route_path.
     */
    private void createTransportPartRepresentation(Activity activity, RoutingAnswerTransportPath path, List<View> representation) {
        final List<RouteByType> routes = path.getRoutes();

        final LayoutInflater layoutInflater = activity.getLayoutInflater();

        for (RouteByType route : routes) {
            String routeNamesAsString = getRouteNamesAsString(route);

            // A type with no mapped drawable gives 0 from the SparseIntArray, and that 0 is passed
            // to setImageResource below.
            int resourceId = transportTypeIndexToResource.get((int) route.getType());

            View container;

            if (routes.indexOf(route) == 0) {
                container = layoutInflater.inflate(R.layout.first_transport_route_path, null, false);
            } else {
                container = layoutInflater.inflate(R.layout.transport_route_path, null, false);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            container.setLayoutParams(layoutParams);

            ImageView busImage = (ImageView) container.findViewById(R.id.transport_image);
            TextView routeNames = (TextView) container.findViewById(R.id.route_number_list);

            busImage.setImageResource(resourceId);
            routeNames.setText(routeNamesAsString);

            representation.add(container);
        }
    }

    /**
     * Runs one database query per route id and joins the names in id order with ", ", for example
     * "5, 12".
     */
    private String getRouteNamesAsString(RouteByType route) {
        List<String> routeNames = new ArrayList<>();

        for (long routeId : route.getRoutes()) {
            String routeName = DatabaseHelper.executeOne(new RouteNameQuery(routeId));
            routeNames.add(routeName);
        }

        return StringUtils.join(routeNames.toArray(), ROUTE_NUMBERS_SEPARATOR);
    }

    @Override
    public void clear(View view) {
        FlowLayout container = (FlowLayout) view.findViewById(R.id.route_pathes);
        TextView textDuration = (TextView) view.findViewById(R.id.route_duration);
        TextView firstStationName = (TextView) view.findViewById(R.id.first_station_name);

        container.removeAllViews();
        textDuration.setText("");
        firstStationName.setText("");
    }
}
