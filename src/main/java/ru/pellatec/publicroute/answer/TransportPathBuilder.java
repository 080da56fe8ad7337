/*
 * Merges consecutive transport geometry segments into one ride and turns them into a transport
 * path answer. Each append call records the segment's polyline and its route-station pair, keeps
 * the first origin station place and the latest destination station place, and adds to the running
 * seconds. toPath then asks the database which routes serve every recorded pair, groups those
 * routes by transport type, and adds a fixed stop allowance per pair. reset must be called between
 * rides; it also stores the index of the edge that came before the ride, with -1 meaning none.
 */
package ru.pellatec.publicroute.answer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pellatec.impl.PointD;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.database.Pair;
import ru.pellatec.impl.queries.RoutesBetweenStationsQuery;
import ru.pellatec.publicroute.RouteIdAndTransportTypeId;

public class TransportPathBuilder
{
   /**
    * Seconds added per recorded segment in toPath, on top of the travel seconds.
    */
   private static final int STATION_STAY_TIME = 90;

   /**
    * -1 is the "no previous edge" marker tested by havePreviousEdge.
    */
   private int previousEdge = -1;
   private Long fromStationPlace;
   private Long toStationPlace;

   private long seconds = 0;

   private List<Pair<Long, Long>> routeStationPath;
   private List<List<PointD>> transportPath;

   public TransportPathBuilder()
   {
      super();
      routeStationPath = new ArrayList<Pair<Long, Long>>();
      transportPath = new ArrayList<List<PointD>>();
   }

   /**
    * start and end need at least one appended polyline; on an empty builder the list access
    * throws.
    */
   public PointD start()
   {
      return transportPath.get(0).get(0);
   }

   public PointD end()
   {
      List<PointD> points = transportPath.get(transportPath.size() - 1);
      return points.get(points.size() - 1);
   }

   public Long getFromStationPlace()
   {
      return fromStationPlace;
   }

   public Long getToStationPlace()
   {
      return toStationPlace;
   }

   public void reset(int previousEdge)
   {
      transportPath.clear();
      routeStationPath.clear();
      fromStationPlace = null;
      toStationPlace = null;
      seconds = 0;

      this.previousEdge = previousEdge;
   }

   public void append(GeometryBlob transport, long length)
   {
      // Only the first append of a ride sets the origin, so later segments cannot overwrite it.
      if (fromStationPlace == null)
         fromStationPlace = transport.fromStationPlace;

      List<PointD> points = new ArrayList<PointD>();

      if (!transportPath.isEmpty() && transport.length > 0)
      {
         PointD lastPoint = end();
         PointD currentPoint = transport.at(0);

         // If the new segment begins within 1 unit on both axes of the previous end, that end
         // point is prepended so the two polylines join. Example: last (100.0, 200.0) and next
         // (100.4, 199.7) differ by 0.4 and 0.3, so the point is added.
         if (Math.abs(lastPoint.x - currentPoint.x) < 1.0 && Math.abs(lastPoint.y - currentPoint.y) < 1.0)
            points.add(lastPoint);
      }

      for (int i = 0; i < transport.length; ++i)
         points.add(transport.at(i));

      // A segment with no points adds no polyline, yet its route-station pair is still recorded
      // below, which is why isEmpty checks both lists.
      if (!points.isEmpty())
         transportPath.add(points);

      routeStationPath.add(new Pair<Long, Long>(transport.fromRouteStation, transport.toRouteStation));

      toStationPlace = transport.toStationPlace;
      seconds += length;
   }

   public boolean isEmpty()
   {
      return routeStationPath.isEmpty() || transportPath.isEmpty();
   }

   public boolean havePreviousEdge()
   {
      return previousEdge != -1;
   }

   public int previousEdgeIndex()
   {
      return previousEdge;
   }

   public RoutingAnswerTransportPath toPath()
   {
      Map<Long, RouteByType> transportByType = new HashMap<Long, RouteByType>();

      Map<Long, RouteWay> routes = new HashMap<Long, RouteWay>();

      for (int i = 0; i < routeStationPath.size(); ++i)
      {
         RoutesBetweenStationsQuery query = new RoutesBetweenStationsQuery(routeStationPath.get(i).getFirst(), routeStationPath
            .get(i).getSecond());

         List<RouteIdAndTransportTypeId> result = DatabaseHelper.execute(query);

         for (RouteIdAndTransportTypeId info : result)
         {
            RouteWay way = routes.get(info.routeId);
            if (way == null)
            {
               way = new RouteWay(info.routeId, info.transportTypeId);
               routes.put(info.routeId, way);
            }
            way.incMatchCount();
         }
      }

      for (Map.Entry<Long, RouteWay> entry : routes.entrySet())
      {
         // A route is kept only if it matched every pair. With 3 pairs, a route seen in all 3 is
         // kept and one seen in 2 is dropped.
         if (entry.getValue().getMatchCount() != routeStationPath.size())
            continue;

         long routeId = entry.getValue().routeId;
         long routeType = entry.getValue().routeType;

         RouteByType routesInfo = transportByType.get(routeType);
         if (routesInfo == null)
         {
            routesInfo = new RouteByType(routeType);
            transportByType.put(routeType, routesInfo);
         }

         routesInfo.getRoutes().add(routeId);
      }

      List<RouteByType> routeByTypeList = new ArrayList<RouteByType>();
      routeByTypeList.addAll(transportByType.values());

      // Example: 600 travel seconds over 3 pairs gives 600 + 3 × 90 = 870.
      long totalTimeInSec = seconds + routeStationPath.size() * STATION_STAY_TIME;

      return new RoutingAnswerTransportPath(totalTimeInSec, fromStationPlace, toStationPlace, transportPath, routeByTypeList);
   }
}
