/*
 * Writes a readable dump of a RoutingAnswer to the debug log: one line for the total time and one
 * per walk, transfer or transport part. Station place, route and transport type ids are replaced
 * with names fetched from the database. Parts of any other class are not logged.
 */
package ru.pellatec.publicroute.answer;

import android.util.Log;

import java.util.List;

import ru.pellatec.impl.PointD;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.RouteNameQuery;
import ru.pellatec.impl.queries.StationPlaceNameById;
import ru.pellatec.impl.queries.TransportTypeNameByIdQuery;

public class RoutingAnswerDebugDumper {
    public static void dump(RoutingAnswer answer) {
        // Every line uses the same tag, so the dump can be filtered by it.
        Log.d("routing-answer-dump", "== ROUTING ANSWER ==");
        Log.d("routing-answer-dump", "Total time: " + answer.getTimeInSec());
        for (RoutingAnswerAbstractPath p: answer.getPaths()) {
            if (p instanceof RoutingAnswerWalkPath) {
                Log.d("routing-answer-dump", toString((RoutingAnswerWalkPath)p));
            }
            else if (p instanceof RoutingAnswerTransferPath) {
                Log.d("routing-answer-dump", toString((RoutingAnswerTransferPath)p));
            }
            else if (p instanceof RoutingAnswerTransportPath) {
                Log.d("routing-answer-dump", toString((RoutingAnswerTransportPath)p));
            }
        }
    }

    private static String toString(RoutingAnswerTransportPath p) {
        String result = "TransportPath[";
        result += "from=" + toString(p.getStationPlaceStart());
        result += ", to=" + toString(p.getStationPlaceFinish());
        // Only the first point of the first segment is printed.
        result += ", points=[" + toString(p.getStations().get(0).get(0)) + " ...]";
        result += "transport=" + toString(p.getRoutes());
        return result + "]";
    }
    
    /**
     * Appends a comma after every route name and "]," after every type, then deletes the last
     * character of each, so one type with routes A and B gives [type=<type name>,number=[A,B]].
     */
    private static String toString(List<RouteByType> routesByType) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        for (RouteByType routeType : routesByType) {
            sb.append("type=");
            // Each type name and route name is a separate database query.
            sb.append(DatabaseHelper.executeOne(new TransportTypeNameByIdQuery(routeType.getType())));
            sb.append(",number=[");
            for (Long routeId : routeType.getRoutes()) {
                sb.append(DatabaseHelper.executeOne(new RouteNameQuery(routeId)));
                sb.append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            sb.append("],");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();
    }
    
    private static String toString(RoutingAnswerTransferPath p) {
        String result = "TransferPath[";
        result += "from=" + toString(p.getFromCoordinate());
        result += ", station=" + toString(p.getStationPlaceId());
        result += ", to=" + toString(p.getToCoordinate());
        return result + "]";
    }

    private static String toString(RoutingAnswerWalkPath p) {
        String result = "WalkPath[";
        result += "from=" + toString(p.getFromCoordinate());
        result += ", fromStation=" + toString(p.getFromStationPlace());
        result += ", to=" + toString(p.getToCoordinate());
        result += ", toStation=" + toString(p.getToStationPlace());
        return result + "]";
    }

    private static String toString(PointD c) {
        // String concatenation prints a null point as "null" instead of throwing.
        return "" + c;
    }

    private static String toString(Long stationPlaceId) {
        // A null id prints "null" without querying.
        if (stationPlaceId != null) {
            return "" + DatabaseHelper.executeOne(new StationPlaceNameById(stationPlaceId));
        }
        return "null";
    }
}
