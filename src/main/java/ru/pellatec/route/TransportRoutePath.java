package ru.pellatec.route;

import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.GeometriesByTransportRoutePathQuery;

/**
 * One path of a transit route; its geometry ids, in path order, are loaded from the database on
 * first access and then cached.
 */
public final class TransportRoutePath
{
   private final long id;
   private List<Long> geometriesIds;

   public TransportRoutePath(long id)
   {
      this.id = id;
   }

   public long getId()
   {
      return id;
   }

   public List<Long> getGeometriesIds()
   {
      if (geometriesIds == null)
      {
         // An empty list is cached too; only null triggers another query. Callers get an
         // unmodifiable view of the cache.
         geometriesIds = DatabaseHelper.execute(new GeometriesByTransportRoutePathQuery(id), Long.class);
      }
      return Collections.unmodifiableList(geometriesIds);
   }
}
