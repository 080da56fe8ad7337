package ru.pellatec.route;

import java.util.Collections;
import java.util.List;

import ru.pellatec.impl.database.ConcreteGeoobject;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.StoppingNameQuery;
import ru.pellatec.impl.queries.StoppingTransportQuery;

/**
 * A public transport stop ("RouteStation" geoobject) whose name and transports are loaded from the
 * database on first access and then cached.
 */
public final class Stopping implements ConcreteGeoobject
{
   private final long geoobjectId;
   private String name;
   private List<StoppingTransport> transports;

   public Stopping(long geoobjectId)
   {
      this.geoobjectId = geoobjectId;
   }

   @Override
   public String getDtype()
   {
      return "RouteStation";
   }

   @Override
   public long getid()
   {
      return geoobjectId;
   }

   public String getName()
   {
      if (name == null)
      {
         // Only null means "not loaded", so a query that yields null is run again on every call.
         name = DatabaseHelper.executeOne(new StoppingNameQuery(geoobjectId), String.class);
      }
      return name;
   }

   public List<StoppingTransport> getTransports()
   {
      if (transports == null)
      {
         transports = DatabaseHelper.execute(new StoppingTransportQuery(geoobjectId));
      }
      // An unmodifiable view, so callers cannot change the cached list.
      return Collections.unmodifiableList(transports);
   }

   /**
    * Routes of all transport types that serve this stop.
    */
   public int getRoutesCount()
   {
      // Loads the transports and the routes of each on first use; a stop with 3 bus and 2 tram
      // routes gives 5.
      int count = 0;
      for (StoppingTransport transport : getTransports())
      {
         count += transport.getRoutes().size();
      }
      return count;
   }
}
