/*
 * Describes one public-transport ride between two station places: its geometry as a list of point
 * lists, and the routes that serve it grouped by transport type. On construction it queries
 * transport type keys and keeps, for each type id whose key is one of four known keys, the
 * matching string resource. On the map side it computes a padded envelope and draws the flattened
 * points through the route draw toolkit. On the list side it fills a recycled row view in setup,
 * which clear empties before reuse; isSuitable checks that a view holds the five ids the row uses.
 */
package ru.pellatec.publicroute.answer;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.PointD;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.RouteNameQuery;
import ru.pellatec.impl.queries.StationPlaceNameById;
import ru.pellatec.impl.queries.TransportTypeKeysQuery;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.system.Location;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.WorldTransformation;

public class RoutingAnswerTransportPath extends RoutingAnswerAbstractPath {
    private final long stationPlaceStart;
    private final long stationPlaceFinish;
    private final List<List<PointD>> stations;
    private final List<RouteByType> routes;
    
    private final String ROUTE_NUMBERS_SEPARATOR = ", ";
    private final String BUS_TAXI_KEY = "bustaxi";
    private final String BUS_KEY = "bus";
    private final String TRAM_KEY = "tram";
    private final String TROLLEY_KEY = "trolley";
    /**
     * Maps the four known type keys to their display string resources; it is used only while the
     * constructor builds the index map below.
     */
    private final Map<String, Integer> transportTypeKeyToNameResourceMap;
    /**
     * Maps a transport type id from the database to a string resource; ids whose key is unknown
     * get no entry.
     */
    private final SparseIntArray transportTypeIndexToName;

    public RoutingAnswerTransportPath(long timeInSec, long stationPlaceStart, long stationPlaceFinish,
            List<List<PointD>> stations,
            List<RouteByType> routes) {
        super(timeInSec);
        this.transportTypeKeyToNameResourceMap = new HashMap<String, Integer>();
        this.transportTypeKeyToNameResourceMap.put(BUS_TAXI_KEY, R.string.bus_taxi);
        this.transportTypeKeyToNameResourceMap.put(BUS_KEY, R.string.bus);
        this.transportTypeKeyToNameResourceMap.put(TRAM_KEY, R.string.tram);
        this.transportTypeKeyToNameResourceMap.put(TROLLEY_KEY, R.string.trolley);
        
        // Runs one database query for every transport path built; for example, a row (3, "tram")
        // maps id 3 to the tram resource, while a key outside the four is dropped.
        List<Pair<Integer, String>> result = DatabaseHelper.execute(new TransportTypeKeysQuery());
        this.transportTypeIndexToName = new SparseIntArray();
        for (Pair<Integer, String> type : result) {
            Integer nameResource = transportTypeKeyToNameResourceMap.get(type.second);
            if (nameResource != null)
                this.transportTypeIndexToName.put(type.first, nameResource);
        }

        this.stationPlaceStart = stationPlaceStart;
        this.stationPlaceFinish = stationPlaceFinish;

        this.stations = stations;
        this.routes = routes;

    }

    public long getStationPlaceStart() {
        return stationPlaceStart;
    }

    public long getStationPlaceFinish() {
        return stationPlaceFinish;
    }

    public List<List<PointD>> getStations() {
        return stations;
    }

    public List<RouteByType> getRoutes() {
        return routes;
    }

    @Override
    public String toString() {
        return "RoutingAnswerTransportPath [start=" + stationPlaceStart + ", finish="
                + stationPlaceFinish + "]";
    }

    @Override
    public Rect getEnvelope() {
        // Sides start at inverted extremes so the first point sets all four; top keeps the
        // smallest y and bottom the largest. Points (10.7, 5) and (3, 8) give left 3, right 10,
        // top 5 and bottom 8, since the casts truncate.
        Rect envelope = new Rect();
        envelope.left = Integer.MAX_VALUE;
        envelope.right = Integer.MIN_VALUE;
        envelope.bottom = Integer.MIN_VALUE;
        envelope.top = Integer.MAX_VALUE;
        for (List<PointD> points : stations) {
            for (PointD point : points) {
                if (point.x < envelope.left) {
                    envelope.left = (int) point.x;
                }
                if (point.x > envelope.right) {
                    envelope.right = (int) point.x;
                }
                if (point.y > envelope.bottom) {
                    envelope.bottom = (int) point.y;
                }
                if (point.y < envelope.top) {
                    envelope.top = (int) point.y;
                }
            }
        }

        // Pads by 20dp sideways and 32dp vertically, converted into world units through the
        // inverse world transform; unlike the answer's envelope, no world offset is subtracted
        // here.
        final Resources resources = Mobile4geo.getAppContext().getResources();
        final int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources
                .getDisplayMetrics());
        final int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, resources
                .getDisplayMetrics());
        final MatrixEx inverted = WorldTransformation.inverse();
        final RectF pxRectF = new RectF(0, 0, leftPadding, topPadding);
        inverted.mapRect(pxRectF);

        envelope.top = (int) (envelope.top - pxRectF.height());
        envelope.bottom = (int) (envelope.bottom + pxRectF.height());
        envelope.left = (int) (envelope.left - pxRectF.width());
        envelope.right = (int) (envelope.right + pxRectF.width());
        return envelope;
    }

    @Override
    public void draw(Canvas canvas, MatrixEx viewTransform) {
        routeDrawToolkit.renderTransportPath(preparePathNodes(), canvas, viewTransform);
    }

    private List<Location> preparePathNodes() {
        // Flattens all segments in order into one list, so the drawn line runs through every
        // segment one after another.
        List<Location> pathNodes = new ArrayList<Location>();
        for (List<PointD> station : stations) {
            for (PointD point : station) {
                pathNodes.add(new Location(point));
            }
        }
        return pathNodes;
    }
    
    @Override
    public void setup(View viewTag) {
        super.setup(viewTag);
        
        // These lookups rely on the ids that isSuitable checks for.
        LinearLayout list = (LinearLayout)viewTag.findViewById(R.id.transport_list);
        TextView startStationView = (TextView)viewTag.findViewById(R.id.path_start_station);
        TextView finishStationView = (TextView)viewTag.findViewById(R.id.path_finish_station);
        
        pathTime.setText(HumanizeToolkit.time(getTimeInSec()));
        moveType.setText(R.string.on_transport);
        
        // Adds one row per transport type; rows are appended, so a reused view must go through
        // clear first or rows pile up.
        fillTransportList(list);

        Context context = Mobile4geo.getAppContext();
        // Each station name is a separate database lookup; the text reads as the from word, the
        // short stop word and the name, separated by spaces.
        String startStation = DatabaseHelper.executeOne(new StationPlaceNameById(stationPlaceStart));
        startStationView.setText(String.valueOf(String.format("%s %s %s",
                        context.getString(R.string.from),
                        context.getString(R.string.stopping_short),
                        startStation)));
        
        String finishStation = DatabaseHelper.executeOne(new StationPlaceNameById(stationPlaceFinish));
        finishStationView.setText(String.valueOf(String.format("%s %s %s",
                        context.getString(R.string.to),
                        context.getString(R.string.stopping_short),
                        finishStation)));
    }
    
    private void fillTransportList(LinearLayout list) {
        for (RouteByType routeType : routes) {
            // An unknown type id gives resource 0 from SparseIntArray, and its row shows the route
            // names only.
            int transportTypeResource = transportTypeIndexToName.get((int) routeType.getType());
            String routeNames = getRouteNamesAsString(routeType);
            
            Context context = list.getContext();
            // Each row is black 12dip text, either "type name: routes" or the route names alone.
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            textView.setText(transportTypeResource == 0 ? routeNames
                    : String.format("%s: %s", context.getString(transportTypeResource), routeNames));
            
            list.addView(textView);
        }
    }

    private String getRouteNamesAsString(RouteByType routeByType) {
        // Joins every route name of one type with ", " in set order; unlike the base class label,
        // it keeps duplicate names and shows all of them, and an empty set gives an empty string.
        List<String> names = new ArrayList<String>();
        for (Long routeId : routeByType.getRoutes()) {
            String busNumber = DatabaseHelper.executeOne(new RouteNameQuery(routeId));
            names.add(busNumber);
        }
        Object[] routesArray = names.toArray();
        return StringUtils.join(names.toArray(), ROUTE_NUMBERS_SEPARATOR, 0, routesArray.length);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // Inflates without a parent and without attaching, leaving it to the caller to add the
        // row.
        return inflater.inflate(R.layout.public_transport_transport_path, null, false);
    }

    @Override
    public boolean isSuitable(View view) {
        // A view is reused only if it has the transport list, both station texts and the path_time
        // and move_type ids.
        return view.findViewById(R.id.transport_list) != null
                && view.findViewById(R.id.path_time) != null
                && view.findViewById(R.id.move_type) != null
                && view.findViewById(R.id.path_start_station) != null
                && view.findViewById(R.id.path_finish_station) != null;
    }
    
    @Override
    public void clear(View view) {
        super.clear(view);
        LinearLayout list = (LinearLayout)view.findViewById(R.id.transport_list);
        TextView startStationView = (TextView)view.findViewById(R.id.path_start_station);
        TextView finishStationView = (TextView)view.findViewById(R.id.path_finish_station);
        // Removes the type rows and blanks the station texts so a recycled view shows nothing of
        // the previous path.
        list.removeAllViews();
        startStationView.setText("");
        finishStationView.setText("");
    }
}
