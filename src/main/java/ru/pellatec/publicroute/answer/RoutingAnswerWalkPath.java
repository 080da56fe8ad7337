/*
 * Models the walking leg of a public-transport answer as a straight segment between two
 * coordinates, each end optionally tied to a station place id. The map side gives a bounding box
 * and draws the leg as a two-point walk path. The list side inflates a dedicated row layout,
 * checks that a recycled row has the needed fields, and fills in time, move type and "from"/"to"
 * labels. Those labels come from a database lookup of the station place name, or from the active
 * route's endpoints when no station place is set.
 */
package ru.pellatec.publicroute.answer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.PointD;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.StationPlaceNameById;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.route.Route;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.system.Location;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.MatrixEx;

public class RoutingAnswerWalkPath extends RoutingAnswerAbstractPath
{
   private PointD fromCoordinate;
   private PointD toCoordinate;
   private Long fromStationPlace;
   private Long toStationPlace;

   /**
    * Either station place may be null, meaning that end of the walk is not a stop; setup then
    * falls back to the route's own start or finish point.
    */
   public RoutingAnswerWalkPath(long timeInSec, PointD start, Long fromStationPlace, PointD end, Long toStationPlace)
   {
      super(timeInSec);
      this.fromCoordinate = start;
      this.toCoordinate = end;
      this.fromStationPlace = fromStationPlace;
      this.toStationPlace = toStationPlace;
   }

   public PointD getFromCoordinate()
   {
      return fromCoordinate;
   }

   public PointD getToCoordinate()
   {
      return toCoordinate;
   }

   public Long getFromStationPlace()
   {
      return fromStationPlace;
   }

   public Long getToStationPlace()
   {
      return toStationPlace;
   }

   /**
    * Builds the box from the min and max of each axis, so the two points may come in any order.
    * The int casts truncate: from (10.7, 5.2) to (3.1, 8.9) gives left 3, top 5, right 10, bottom
    * 8.
    */
   @Override
   public Rect getEnvelope()
   {
      Rect result = new Rect();
      result.top = (int)Math.min(fromCoordinate.y, toCoordinate.y);
      result.left = (int)Math.min(fromCoordinate.x, toCoordinate.x);
      result.bottom = (int)Math.max(fromCoordinate.y, toCoordinate.y);
      result.right = (int)Math.max(fromCoordinate.x, toCoordinate.x);
      return result;
   }

   @Override
   public void draw(Canvas canvas, MatrixEx matrix)
   {
      // The walk is drawn as exactly two points, a straight line with no intermediate geometry.
      List<Location> points = new ArrayList<Location>();
      points.add(new Location(fromCoordinate));
      points.add(new Location(toCoordinate));

      routeDrawToolkit.renderWalkPath(points, canvas, matrix);
   }

   @Override
   public void setup(View view)
   {
      // The inherited setup runs first and refreshViewReferences follows, so that the inherited
      // pathTime and moveType fields point into this row before they are written.
      super.setup(view);
      refreshViewReferences(view);

      pathTime.setText(HumanizeToolkit.time(getTimeInSec()));
      moveType.setText(R.string.walk);

      Context context = Mobile4geo.getAppContext();

      Route activeRoute = MapView.getRouteManager().getActiveRoute();

      // With no active route, only time and move type are set and both station labels keep their
      // current text.
      if (activeRoute == null)
         return;

      EndPoint start = activeRoute.getStart();
      EndPoint finish = activeRoute.getFinish();

      TextView fromStationName = (TextView)view.findViewById(R.id.path_start_station);
      TextView toStationName = (TextView)view.findViewById(R.id.path_finish_station);

      // A known station place wins over the route endpoint; the name is fetched from the database
      // on every setup call.
      if (this.fromStationPlace != null)
      {
         String value = DatabaseHelper.executeOne(new StationPlaceNameById(this.fromStationPlace));
         fromStationName.setText(String.valueOf(String.format("%s %s", context.getString(R.string.from), value)));
      }
      else
         fromStationName.setText(String.valueOf((String.format("%s %s", context.getString(R.string.from), start
            .toString()))));

      if (this.toStationPlace != null)
      {
         String value = DatabaseHelper.executeOne(new StationPlaceNameById(this.toStationPlace));
         // The destination label has three parts, the "to" word, the short stop word and the name,
         // while the origin label has two.
         toStationName.setText(String.valueOf(String.format("%s %s %s", context.getString(R.string.to),
            context.getString(R.string.stopping_short), value)));
      }
      else
         toStationName.setText(String.valueOf(String.format("%s %s %s", context.getString(R.string.to),
            context.getString(R.string.stopping_short), finish.toString())));

   }

   @Override
   public boolean isSuitable(View view)
   {
      // All four fields used by setup and clear must exist, otherwise the row is rejected for
      // reuse.
      return view.findViewById(R.id.path_time) != null && view.findViewById(R.id.move_type) != null
         && view.findViewById(R.id.path_start_station) != null && view.findViewById(R.id.path_finish_station) != null;
   }

   @Override
   public View inflate(LayoutInflater inflater)
   {
      return inflater.inflate(R.layout.public_transport_walk_path, null, false);
   }

   @Override
   public void clear(View view)
   {
      // Only the two station labels are emptied here; the inherited clear handles the rest.
      super.clear(view);
      TextView fromStationName = (TextView)view.findViewById(R.id.path_start_station);
      TextView toStationName = (TextView)view.findViewById(R.id.path_finish_station);
      fromStationName.setText("");
      toStationName.setText("");
   }
}
