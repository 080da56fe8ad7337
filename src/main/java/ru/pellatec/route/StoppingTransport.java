package ru.pellatec.route;

import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.TransportRouteQuery;
import ru.pellatec.impl.queries.TransportTypeNameByIdQuery;

/**
 * One transport type at one stop; its localized type name and the routes of that type through the
 * stop are loaded from the database on first access and then cached.
 */
public final class StoppingTransport
{
   private final long transportTypeId;
   private final long stoppingGeoobjectId;
   private String typeName;
   private List<TransportRoute> routes;

   public StoppingTransport(long transportTypeId, long stoppingGeoobjectId)
   {
      this.transportTypeId = transportTypeId;
      this.stoppingGeoobjectId = stoppingGeoobjectId;
   }

   public String getTypeName()
   {
      if (typeName == null)
      {
         // Only null means "not loaded", so a null name is queried again on every call.
         typeName = DatabaseHelper.executeOne(new TransportTypeNameByIdQuery(transportTypeId));
      }
      return typeName;
   }

   public List<TransportRoute> getRoutes()
   {
      if (routes == null)
      {
         // The query takes the type name, so the first call can run two queries.
         routes = DatabaseHelper.execute(new TransportRouteQuery(stoppingGeoobjectId, transportTypeId, getTypeName()));
      }
      // An unmodifiable view, so callers cannot change the cached list.
      return Collections.unmodifiableList(routes);
   }
}
