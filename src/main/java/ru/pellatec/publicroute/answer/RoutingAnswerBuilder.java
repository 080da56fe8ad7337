/*
 * Turns the router's flat edge list into a RoutingAnswer. A first pass groups consecutive
 * transport edges into TransportPathBuilder parts using each edge's stored geometry. A second pass
 * sums the leading and trailing internal-node edges into start and finish walk times. The answer
 * is then assembled as the start walk, then for each part an optional transfer or walk before it
 * followed by its transport path, then the finish walk.
 */
package ru.pellatec.publicroute.answer;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.PointD;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.EdgeGeometryQuery;
import ru.pellatec.motorcarroute.RouteEdge;
import ru.pellatec.publicroute.EdgeGeometry;

public class RoutingAnswerBuilder {
    /**
     * Edge type codes compared against RouteEdge.type.
     */
    private static final int TRANSPORT_TYPE = 0;
    private static final int TRANSFER_TYPE = 1;
    private static final int WALK_TYPE = 2;
    private static final int INTERNAL_NODE_TYPE = -1;

    public static RoutingAnswer build(double startTime, double startX, double startY, List<RouteEdge> edges,
            double finishX, double finishY) {
        List<RoutingAnswerAbstractPath> paths = new ArrayList<RoutingAnswerAbstractPath>();
        List<TransportPathBuilder> pathBuilders = new ArrayList<TransportPathBuilder>();
        TransportPathBuilder current = new TransportPathBuilder();

        // parse all
        for (int i = 0; i < edges.size(); ++i) {
            RouteEdge edge = edges.get(i);

            if (edge.type == TRANSPORT_TYPE) {
                // An edge with no stored geometry adds nothing, not even its time.
                EdgeGeometry geom = DatabaseHelper.executeOne(new EdgeGeometryQuery(edge.index()));
                if (geom != null) {
                    current.append(
                            new GeometryBlob(geom.fromStationPlaceId, geom.toStationPlaceId, geom.fromStationId,
                                    geom.toStationId, geom.geometry), edge.seconds);
                }
            }
            else if (!current.isEmpty()) {
                // Any non-transport edge closes an open part; further non-transport edges while no
                // part is open are skipped, so only the index of the first one after a part is
                // passed to reset.
                pathBuilders.add(current);

                current = new TransportPathBuilder();
                // need to look back for previous transfer or walk
                current.reset(i);
            }
        }

        // add last transport part
        if (!current.isEmpty()) {
            pathBuilders.add(current);
        }

        // With no transport edges the answer is empty, without walk parts either.
        if (pathBuilders.isEmpty())
            return new RoutingAnswer();

        // append walking parts on both sides
        long startRouteTime = 0L;
        // Example: for types [-1, 0, 0, 2, 1, 0, -1], indexes 1 and 2 form one part, the walk at 3
        // closes it and goes to reset, the transfer at 4 is skipped, index 5 forms the second
        // part, and the start and finish times are the seconds of edges 0 and 6.
        for (int i = 0; i < edges.size(); ++i) {
            RouteEdge edge = edges.get(i);
            if (edge.type != INTERNAL_NODE_TYPE) {
                break;
            }
            startRouteTime += edge.seconds;
        }
        long finishRouteTime = 0L;
        for (int i = edges.size() - 1; i > -1; --i) {
            RouteEdge edge = edges.get(i);
            if (edge.type != INTERNAL_NODE_TYPE) {
                break;
            }
            finishRouteTime += edge.seconds;
        }

        paths.add(new RoutingAnswerWalkPath(startRouteTime, new PointD(startX, startY), null, pathBuilders.get(0)
                .start(), pathBuilders.get(0).getFromStationPlace()));

        // append transfer and transport paths between them
        for (int i = 0; i < pathBuilders.size(); ++i) {
            // i'th wait edge
            if (pathBuilders.get(i).havePreviousEdge()) {
                // The edge recorded before part i decides whether a transfer at the previous
                // part's end station place or a walk between the two parts is inserted; any other
                // type inserts nothing.
                RouteEdge edge = edges.get(pathBuilders.get(i).previousEdgeIndex());
                if (edge.type == TRANSFER_TYPE) {
                    paths.add(new RoutingAnswerTransferPath(edge.seconds, pathBuilders.get(i - 1).end(), pathBuilders
                            .get(i).start(), pathBuilders.get(i - 1).getToStationPlace()));
                }
                else if (edge.type == WALK_TYPE) {
                    paths.add(new RoutingAnswerWalkPath(edge.seconds, pathBuilders.get(i - 1).end(), pathBuilders.get(
                            i - 1).getToStationPlace(), pathBuilders.get(i).start(), pathBuilders.get(i)
                            .getFromStationPlace()));
                }
            }

            // i'th edge part
            paths.add(pathBuilders.get(i).toPath());
        }

        // append walking parts on both sides
        paths.add(new RoutingAnswerWalkPath(finishRouteTime, pathBuilders.get(pathBuilders.size() - 1).end(), pathBuilders.get(
                        pathBuilders.size() - 1).getToStationPlace(), new PointD(finishX, finishY), null));

        return new RoutingAnswer(paths);
    }
}
