/*
 * Wraps one transport route id and its type, and loads the other data from the database on first
 * access, caching each result in a field. Name, geometry ids, path list and envelope each have
 * their own query, so a caller pays only for what it reads. The list getters return unmodifiable
 * views of the cached lists.
 */
package ru.pellatec.route;

import android.graphics.Rect;

import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.RouteEnvelopeQuery;
import ru.pellatec.impl.queries.RouteNameQuery;
import ru.pellatec.impl.queries.RoutePathGeometriesIdsQuery;
import ru.pellatec.impl.queries.TransportRoutePathQuery;
import ru.pellatec.system.WorldOffset;

public final class TransportRoute
{
   private final long id;
   private final String transportType;
   private String name;
   private List<Long> geometriesIds;
   private List<TransportRoutePath> paths;
   private Rect envelope;

   public TransportRoute(long id, String transportType)
   {
      super();
      this.id = id;
      this.transportType = transportType;
   }

   public long getId()
   {
      return id;
   }

   public String getTransportType()
   {
      return transportType;
   }

   public String getName()
   {
      if (name == null)
      {
         // A null result is not cached, so the query runs again on the next call.
         name = DatabaseHelper.executeOne(new RouteNameQuery(id), String.class);
      }
      return name;
   }

   public List<Long> getGeometriesIds()
   {
      if (geometriesIds == null)
      {
         geometriesIds = DatabaseHelper.execute(new RoutePathGeometriesIdsQuery(id), Long.class);
      }
      return Collections.unmodifiableList(geometriesIds);
   }

   public List<TransportRoutePath> getPaths()
   {
      if (paths == null)
      {
         paths = DatabaseHelper.execute(new TransportRoutePathQuery(Long.valueOf(id)));
      }
      return Collections.unmodifiableList(paths);
   }

   public Rect getEnvelope()
   {
      if (envelope == null)
      {
         envelope = DatabaseHelper.executeOne(new RouteEnvelopeQuery(id));
         // The shift by the negative world offset is done once, at load time, so the cached
         // rectangle is already in offset coordinates and later calls return it unchanged.
         envelope.offset(-WorldOffset.x(), -WorldOffset.y());
      }
      return envelope;
   }
}
