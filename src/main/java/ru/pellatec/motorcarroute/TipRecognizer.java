/*
 * Turns a MotorcarRoute into an ordered list of Tips. recognizeTips splits the route edges into
 * maximal runs whose edges either all have type RING_INDEX or all do not, and handles each run
 * separately: a ring run yields one exit tip classed by the angle between its entry and exit
 * segments, while any other run yields turn tips for inner nodes that bend by more than 20
 * degrees, after dropping repeats. A start tip is prepended and a finish tip appended. The
 * instance keeps the last computed node index and cumulative distance in fields, so turn tip
 * distances build on each other across runs and calls.
 */
package ru.pellatec.motorcarroute;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.GeometryToolkit;
import ru.pellatec.impl.LineSegment;
import ru.pellatec.motorcarroute.Tip.Type;
import ru.pellatec.system.Location;

public class TipRecognizer {
    
    /**
     * Compared in metres by filterTip, which scales the route's kilometre distance by 1000.
     */
    private static double MIN_DISTANCE_BETWEEN_SAME_TIPS_IN_METERS = 40;

    private static int RING_INDEX = 13;
    /**
     * A node whose angle lies within this of pi is treated as straight.
     */
    private static double MAXIMUM_UNNOTICED_ANGLE = Math.toRadians(20);

    /**
     * nodesCounter holds the node index where the current edge starts, so a run ending at an edge
     * ends at nodesCounter + edge.length. For edge lengths 3 (not ring), 2 (ring), 4 (not ring)
     * the parts are nodes 0..3 with edge 0, nodes 3..5 with edge 1 and nodes 5..9 with edge 2;
     * adjacent parts share their boundary node.
     */
    public List<Tip> recognizeTips(MotorcarRoute route) {
        List<Tip> result = new ArrayList<Tip>();
        
        List<RouteEdge> edges = route.getEdges();
        List<Integer> duplicateNodeIndices = determineDuplicates(route.getNodes());
        
        int firstNode = 0;
        int firstEdge = 0;
        int nodesCounter = 0;
        for (RouteEdge edge : edges) {
            if (isMonotypeRoutePartEnds(edges, edge)) {
                int secondNode = nodesCounter + edge.length;
                // indexOf looks the edge up again with equals, so the walk costs time quadratic in
                // the number of edges.
                int secondEdge = edges.indexOf(edge);
                
                MonotypeRoutePart monotypeRoutePart = new MonotypeRoutePart(edge.type == RING_INDEX, firstNode, secondNode, firstEdge, secondEdge);
                result.addAll(recognizeTipsOnMonotypePart(route, monotypeRoutePart, duplicateNodeIndices));
                
                firstNode = secondNode;
                firstEdge = secondEdge + 1;
            }
            nodesCounter+=edge.length;
        }
        
        // The start tip is inserted at position 0 only after all part tips are collected, keeping
        // it first.
        result.add(0, new Tip(Type.START_ENDPOINT, 0, 0));
        int lastNodeIndex = route.getNodes().size() - 1;
        result.add(new Tip(Type.FINISH_ENDPOINT, route.getDistanceToNodeInKilometers(lastNodeIndex), lastNodeIndex));
        return result;
    }
    
    /**
     * Lists index i whenever node i equals node i - 1, so index 0 is never listed and a run of
     * three equal nodes lists its last two.
     */
    private List<Integer> determineDuplicates(List<Location> nodes) {
        List<Integer> duplicates = new ArrayList<Integer>();
        
        for (int i = 1; i < nodes.size(); i++) {
            if (nodes.get(i).equals(nodes.get(i - 1))) {
                duplicates.add(i);
            }
        }
        return duplicates;
    }

    /**
     * A run ends at the last edge, or where this edge and the next differ in whether their type
     * equals RING_INDEX; the byte values only encode that yes or no.
     */
    private boolean isMonotypeRoutePartEnds(List<RouteEdge> edges, RouteEdge edge) {
        int edgeIndex = edges.indexOf(edge);
        
        if (edgeIndex == edges.size() - 1) return true;

        byte nextRoundabout = (byte)(edges.get(edgeIndex + 1).type == RING_INDEX ? RING_INDEX : 0);
        byte currentRoundabout = (byte)(edge.type == RING_INDEX ? RING_INDEX : 0);
        
        return nextRoundabout != currentRoundabout;
    }
    
    /**
     * generateTipByNode adds only the stretch from lastCalculatedNodeIndex to the new node onto
     * lastCalculatedNodeDistance, so it need not measure from the route start each time.
     */
    private int lastCalculatedNodeIndex = 0;
    private double lastCalculatedNodeDistance = 0;
    
    /**
     * If the route part enters the ring and exits - there will be the tip for ring exit
     * @param monotypeRoutePart route part with same type of points 
     * @return tips
     */
    public List<Tip> recognizeTipsOnMonotypePart(MotorcarRoute route, MonotypeRoutePart monotypeRoutePart, List<Integer> duplicateNodeIndices) {
        if (monotypeRoutePart.isRing()) {
            return recognizeTipsOnRingMonotypePart(route, monotypeRoutePart);
        }
        return recognizeTipsOnNotRingMonotypePart(route, monotypeRoutePart, duplicateNodeIndices);
    }

    /**
     * Only inner nodes are examined, so a part's boundary nodes never get turn tips. employedTip
     * follows every generated tip, STRAIGHT ones and filtered-out ones included, and starts as a
     * NONE tip at node 0.
     */
    private List<Tip> recognizeTipsOnNotRingMonotypePart(MotorcarRoute route, MonotypeRoutePart monotypeRoutePart, List<Integer> duplicateNodeIndices) {
        List<Tip> tips = new ArrayList<Tip>();
        Tip employedTip = new Tip(Type.NONE, 0, 0);
        for (int currentNodeIndex = monotypeRoutePart.getFirstNodeIndex() + 1; currentNodeIndex <= monotypeRoutePart.getSecondNodeIndex() - 1; currentNodeIndex++) {
            Tip currentTip = generateTipByNode(route, currentNodeIndex, duplicateNodeIndices);
            if (currentTip == null) continue;
            
            if (filterTip(currentTip, employedTip, route)) {
                tips.add(currentTip);
            }
            employedTip = currentTip;
        }
        return tips;
    }

    /**
     * Returns null for a duplicate node or when one side has no non-duplicate neighbour. The bend
     * is the angle between the segments towards the next and previous nodes: 170 degrees is within
     * 20 of pi and gives STRAIGHT, 90 degrees is below pi and gives ROTATE_LEFT, 270 degrees gives
     * ROTATE_RIGHT.
     */
    private Tip generateTipByNode(MotorcarRoute route, int currentNodeIndex, List<Integer> duplicateNodeIndices) {
        List<Location> nodes = route.getNodes();
        
        int previousNodeIndex = findFirstPrevNotDuplicateNodeIndex(duplicateNodeIndices, currentNodeIndex);
        int nextNodeIndex = findFirstNextNotDuplicateNodeIndex(duplicateNodeIndices, currentNodeIndex, nodes.size());
        
        if (previousNodeIndex == -1 || nextNodeIndex == -1) return null;
        if (!duplicateNodeIndices.contains(currentNodeIndex)) {
            Location previousNode = nodes.get(previousNodeIndex);
            Location currentNode = nodes.get(currentNodeIndex);
            Location nextNode = nodes.get(nextNodeIndex);
        
            LineSegment ls1 = new LineSegment(currentNode.asPointD(), previousNode.asPointD());
            LineSegment ls2 = new LineSegment(currentNode.asPointD(), nextNode.asPointD());
            double angle = GeometryToolkit.determineAngle(ls2, ls1);
            
            Type tipType;
            
            if (Math.abs(angle - (Math.PI)) <= MAXIMUM_UNNOTICED_ANGLE) {
                tipType = Type.STRAIGHT;
            }
            else if (angle < Math.PI) {
                tipType = Type.ROTATE_LEFT;
            } else {
                tipType = Type.ROTATE_RIGHT;
            }
            
            // STRAIGHT nodes also advance this cumulative distance, even though filterTip later
            // drops them.
            double currentTipDistanceFromStart = lastCalculatedNodeDistance + route.getDistanceBetweenNodesInKilometers(lastCalculatedNodeIndex, currentNodeIndex);
            lastCalculatedNodeIndex = currentNodeIndex;
            lastCalculatedNodeDistance = currentTipDistanceFromStart;
            
            return new Tip(tipType, currentTipDistanceFromStart, currentNodeIndex);
        }
        
        return null;
    }

    /**
     * Each contains call scans the whole duplicate list.
     */
    private int findFirstPrevNotDuplicateNodeIndex(List<Integer> duplicateNodeIndices, int currentNodeIndex) {
        for (int i = currentNodeIndex - 1; i >= 0; i--) {
            if (!duplicateNodeIndices.contains(i)) return i;
        }
        return -1;
    }

    private int findFirstNextNotDuplicateNodeIndex(List<Integer> duplicateNodeIndices, int currentNodeIndex, int nodesAmount) {
        for (int i = currentNodeIndex + 1; i < nodesAmount; i++) {
            if (!duplicateNodeIndices.contains(i)) return i;
        }
        return -1;
    }

    /**
     * Only left and right turns pass, and a turn of the same kind as the previous tip passes only
     * when at least 40 m away. Two left turns 25 m apart keep only the first; a left followed by a
     * right 10 m later keeps both.
     */
    private boolean filterTip(Tip currentTip, Tip employedTip, MotorcarRoute route) {
        double distanceBetweenNodes = route.getDistanceBetweenNodesInKilometers(employedTip.getNodeIndex(), currentTip.getNodeIndex()) * 1000;
        
        if ((currentTip.getType() != employedTip.getType() ||
                distanceBetweenNodes >= MIN_DISTANCE_BETWEEN_SAME_TIPS_IN_METERS)
                &&
            (currentTip.getType() == Type.ROTATE_LEFT || currentTip.getType() == Type.ROTATE_RIGHT)) {
               return true; 
        }
        return false;
    }

    /**
     * A ring part yields exactly one tip, placed at its last node with the number of branching
     * edges as exit index.
     */
    private List<Tip> recognizeTipsOnRingMonotypePart(MotorcarRoute route, MonotypeRoutePart monotypeRoutePart) {
        List<Tip> result = new ArrayList<Tip>();
        result.add(new Tip(determineRingMonotypePartType(route, monotypeRoutePart), route.getDistanceToNodeInKilometers(monotypeRoutePart.getSecondNodeIndex()), monotypeRoutePart.getSecondNodeIndex(), determineRingExitIndex(route, monotypeRoutePart)));
        return result;
    }
    
    /**
     * Needs a node before the part's first node and one after its last node, otherwise nodes.get
     * throws IndexOutOfBoundsException.
     */
    private double determineRingRotateAngle(MotorcarRoute route, MonotypeRoutePart monotypeRoutePart) {
        List<Location> nodes = route.getNodes();
        
        LineSegment startEdge = new LineSegment(nodes.get(monotypeRoutePart.getFirstNodeIndex()).asPointD(),
                nodes.get(monotypeRoutePart.getFirstNodeIndex() - 1).asPointD());
        LineSegment targetEdge = new LineSegment(nodes.get(monotypeRoutePart.getSecondNodeIndex()).asPointD(),
                nodes.get(monotypeRoutePart.getSecondNodeIndex() + 1).asPointD());
        double angle = GeometryToolkit.determineAngle(startEdge, targetEdge);
        return angle;
    }
    
    /**
     * Counts the part's edges that have branchingPossible set, from its first edge through its
     * second edge inclusive.
     */
    private int determineRingExitIndex(MotorcarRoute route, MonotypeRoutePart monotypeRoutePart) {
        List<RouteEdge> edges = route.getEdges();
        
        int result = 0;
        for (int i = monotypeRoutePart.getFirstEdgeIndex(); i <= monotypeRoutePart.getSecondEdgeIndex(); i++) {
            if (edges.get(i).branchingPossible) result++;
        }
        return result;
    }

    private Type determineRingMonotypePartType(MotorcarRoute route, MonotypeRoutePart monotypeRoutePart) {
        double angle = determineRingRotateAngle(route, monotypeRoutePart);
        return determineRingExitTipTypeByAngle(angle);
    }

    /**
     * Ranges are [pi/4, 3pi/4] for 90, (3pi/4, 5pi/4] for 180 and (5pi/4, 7pi/4] for 270; angles
     * below pi/4 or above 7pi/4 give 360. An angle of exactly pi gives RING_EXIT_180.
     */
    public Type determineRingExitTipTypeByAngle(double angle) {
        if (angle >= Math.PI/4 
                && angle <= Math.PI * 3/4 
            ) {
            return Type.RING_EXIT_90;
        } else if (angle > Math.PI * 3/ 4 
                && angle <= Math.PI * 5/ 4  
                ) {
            return Type.RING_EXIT_180;
        } else if (angle > Math.PI * 5/ 4  
                && angle <= Math.PI * 7/ 4 
                ) {
            return Type.RING_EXIT_270;
        }
        return Type.RING_EXIT_360;
    }
    
}
