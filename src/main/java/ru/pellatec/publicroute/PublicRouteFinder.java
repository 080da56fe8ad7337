/*
 * Finds public transport routes between two latitude/longitude points by passing candidate start
 * and end nodes to the native route-finder library. findRoutes converts both points to EPSG:3395
 * map coordinates, queries edges inside a square around each point, and turns each edge's node
 * into a RoutingNodeWithStationPlace weighted by walking time. A node found near both points is
 * kept on one side only. searchPossibleRoutes then calls the native search again and again, each
 * time dropping nodes at station places the previous answer used, giving up to three answers. If
 * either side has no nodes, the result is empty.
 */
package ru.pellatec.publicroute;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.EdgeQuery;
import ru.pellatec.motorcarroute.RouteEdge;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.publicroute.answer.RoutingAnswerBuilder;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.Location;
import ru.pellatec.view.EPSGConverter;

public class PublicRouteFinder {
    private static final float SEARCH_SIZE = 400.0f;
    /**
     * Half the side of the square query box around each point, in map units.
     */
    private static final float BUFFER_SIZE = 692.5373f;
    private static final float WALK_SPEED = 0.92f;
    private static final float GLOBAL_SCALE = 0.57758623f;

    /**
     * Number of extra searches after the first, so at most three answers are returned.
     */
    private static final int MAX_VARIANTS = 2;

    private static final List<RoutingAnswer> EMPTY_ANSWER = Collections.unmodifiableList(new ArrayList<RoutingAnswer>(0));

    /**
     * Fills routeBetweenNodes with the found edges; the return value is used as the travel time in
     * seconds, and a value of zero or less ends the search.
     */
    private native double findPublicTransportRoute(List<Location> out, List<RouteEdge> routeBetweenNodes, RoutingNode[] sources, RoutingNode[] targets, String routesFolder);

    static {
        // Runs once at class load, before any native call; if the library cannot be loaded, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("route-finder");
    }

    public List<RoutingAnswer> findRoutes(double latitudeFrom, double longitudeFrom, double latitudeTo, double longitudeTo) {
        final double[] mapCoordinatesFrom = EPSGConverter.epsg4326To3395Global(latitudeFrom, longitudeFrom);
        final double[] mapCoordinatesTo = EPSGConverter.epsg4326To3395Global(latitudeTo, longitudeTo);

        final double xFrom = mapCoordinatesFrom[0];
        final double yFrom = mapCoordinatesFrom[1];

        final double xTo = mapCoordinatesTo[0];
        final double yTo = mapCoordinatesTo[1];

        HashMap<Long, RoutingNodeWithStationPlace> sources = new HashMap<>();
        HashMap<Long, RoutingNodeWithStationPlace> targets = new HashMap<>();

        final EdgeQuery edgeQueryFrom = new EdgeQuery(xFrom - BUFFER_SIZE, xFrom + BUFFER_SIZE, yFrom - BUFFER_SIZE, yFrom + BUFFER_SIZE, "fromstation");
        final EdgeQuery edgeQueryTo = new EdgeQuery(xTo - BUFFER_SIZE, xTo + BUFFER_SIZE, yTo - BUFFER_SIZE, yTo + BUFFER_SIZE, "tostation");

        // Type 0 takes each edge's sourceId as the node and type 1 takes its targetId.
        fillNodes(edgeQueryFrom, xFrom, yFrom, 0, sources);
        fillNodes(edgeQueryTo, xTo, yTo, 1, targets);

        filterDuplicateNodes(sources, targets);

        if (sources.size() != 0 && targets.size() != 0) {
            ArrayList<RoutingAnswer> answers = new ArrayList<>();

            searchPossibleRoutes(toSet(sources), toSet(targets), mapCoordinatesFrom, mapCoordinatesTo, answers, MAX_VARIANTS);

            return Collections.unmodifiableList(answers);
        } else {
            return EMPTY_ANSWER;
        }

    }

    /**
     * The map keys are already node ids, so no two values are equal under RoutingNode.equals and
     * the set keeps every one of them.
     */
    private <T> Set<T> toSet(Map<?, T> map) {
        final Set<T> result = new HashSet<T>();

        result.addAll(map.values());

        return result;
    }

    private void fillNodes(EdgeQuery query, double x, double y, int type, Map<Long, RoutingNodeWithStationPlace> result) {
        final List<Edge> edges = DatabaseHelper.execute(query);

        // Edges that share a node id overwrite each other, so the last edge returned for that id
        // sets its cost and station place.
        for (Edge edge : edges) {
            final double nodeX = edge.nodeX;
            final double nodeY = edge.nodeY;

            // Despite the name, this holds the walking time from the point to the node, not a
            // length.
            final double distance = walkTimeForDistance(x - nodeX, y - nodeY);

            final long nodeId = getNodeIdByIndex(edge, type);

            result.put(nodeId, new RoutingNodeWithStationPlace(nodeId, distance, edge.stationPlaceId));
        }

    }


    private void filterDuplicateNodes(HashMap<Long, RoutingNodeWithStationPlace> sources, HashMap<Long, RoutingNodeWithStationPlace> targets) {
        // Collects the source-side objects whose node id also appears among the targets; both maps
        // are looked up by that id below.
        final HashSet<RoutingNodeWithStationPlace> alreadyVisited = new HashSet<>(sources.size() + targets.size());

        for (Map.Entry<Long, RoutingNodeWithStationPlace> sourceEntry : sources.entrySet()) {
            if (targets.containsKey(sourceEntry.getKey())) {
                alreadyVisited.add(sourceEntry.getValue());
            }
        }

        // a node found near both points is kept only on the side it is closer to
        for (RoutingNodeWithStationPlace routingNode : alreadyVisited) {
            final RoutingNodeWithStationPlace source = sources.get(routingNode.node);
            final RoutingNodeWithStationPlace target = targets.get(routingNode.node);

            // On a tie the node stays a source. For example, a source cost of 120 and a target
            // cost of 90 removes it from the sources.
            if (source.distanceToNode > target.distanceToNode) {
                sources.remove(routingNode.node);
            } else {
                targets.remove(routingNode.node);
            }
        }
    }

    /**
     * Recursive: variants counts down from 2 to 1 to 0, and each level adds at most one answer to
     * result.
     */
    private void searchPossibleRoutes(Set<RoutingNodeWithStationPlace> sources, Set<RoutingNodeWithStationPlace> targets, double[] mapCoordinatesFrom, double[] mapCoordinatesTo, List<RoutingAnswer> result, int variants) {
        List<Location> outputNodes = new ArrayList<>();
        List<RouteEdge> routeBetweenNodes = new ArrayList<>();

        // The elements are RoutingNodeWithStationPlace, handed to the native code as plain
        // RoutingNode values.
        RoutingNode[] sourcesArray = sources.toArray(new RoutingNode[0]);
        RoutingNode[] targetsArray = targets.toArray(new RoutingNode[0]);

        final double timeInSec = findPublicTransportRoute(outputNodes, routeBetweenNodes, sourcesArray, targetsArray, Configuration.getChosenTownPublicTransportRouteFilesFolder().toString());

        if (timeInSec <= 0) return;

        RoutingAnswer currentAnswer = RoutingAnswerBuilder.build(timeInSec, mapCoordinatesFrom[0], mapCoordinatesFrom[1], routeBetweenNodes, mapCoordinatesTo[0], mapCoordinatesTo[1]);

        result.add(currentAnswer);

        // exclude station places used by this answer so the next variant differs
        final Set<Long> placesToFilter = currentAnswer.getStationPlaces();

        Set<RoutingNodeWithStationPlace> filteredSources = new HashSet<>();
        Set<RoutingNodeWithStationPlace> filteredTargets = new HashSet<>();

        // If the answer used places {7, 9}, a source node at place 9 is dropped and one at place 4
        // is kept.
        for (RoutingNodeWithStationPlace routingNode : sources) {
            if (!placesToFilter.contains(routingNode.stationPlaceId)) {
                filteredSources.add(routingNode);
            }
        }

        for (RoutingNodeWithStationPlace routingNode : targets) {
            if (!placesToFilter.contains(routingNode.stationPlaceId)) {
                filteredTargets.add(routingNode);
            }
        }

        // Stops when either side runs out of nodes or the variant count reaches 0.
        if (filteredSources.size() > 0 && filteredTargets.size() > 0 && variants > 0) {
            searchPossibleRoutes(filteredSources, filteredTargets, mapCoordinatesFrom, mapCoordinatesTo, result, variants - 1);
        }
    }

    private long getNodeIdByIndex(Edge edge, int type) {
        switch (type) {
            case 0:
                return edge.sourceId;

            case 1:
                return edge.targetId;

            default:
                // Any type other than 0 or 1 is rejected.
                throw new IllegalArgumentException();
        }
    }

    /**
     * Straight-line distance scaled by GLOBAL_SCALE and divided by WALK_SPEED; dx 300 and dy 400
     * give 500 × 0.57758623 / 0.92 ≈ 313.9.
     */
    private double walkTimeForDistance(double dx, double dy) {
        return Math.hypot(dx, dy) * GLOBAL_SCALE / WALK_SPEED;
    }
}
