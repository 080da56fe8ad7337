package ru.pellatec.publicroute.answer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.PointD;
import ru.pellatec.system.HumanizeToolkit;
import ru.pellatec.system.Location;
import ru.pellatec.view.impl.render.MatrixEx;

/**
 * A change between two transport legs within one station place, from where the previous leg ends
 * to where the next one starts; shown in the plain public_transport_path row.
 */
public class RoutingAnswerTransferPath extends RoutingAnswerAbstractPath
{
   private PointD fromCoordinate;
   private PointD toCoordinate;
   /**
    * A boxed Long, so null is accepted and handed back as is.
    */
   private Long stationPlaceId;

   public RoutingAnswerTransferPath(long timeInSec, PointD from, PointD to, Long stationPlaceId)
   {
      super(timeInSec);
      this.fromCoordinate = from;
      this.toCoordinate = to;
      this.stationPlaceId = stationPlaceId;
   }

   public PointD getFromCoordinate()
   {
      return fromCoordinate;
   }

   public PointD getToCoordinate()
   {
      return toCoordinate;
   }

   public Long getStationPlaceId()
   {
      return stationPlaceId;
   }

   @Override
   public Rect getEnvelope()
   {
      // Min and max make the rectangle right whatever the order of the ends, and the casts
      // truncate: from (10.7, 5) to (3, 8.2) gives left 3, top 5, right 10, bottom 8.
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
      // The change is walked, so it is drawn like a walk leg.
      List<Location> points = new ArrayList<Location>();
      // Two points only, so the change is drawn as one straight segment.
      points.add(new Location(fromCoordinate));
      points.add(new Location(toCoordinate));

      routeDrawToolkit.renderWalkPath(points, canvas, matrix);
   }

   @Override
   public void setup(View view)
   {
      // Runs before the two setText calls below, which write to fields held by the parent class.
      super.setup(view);

      // The time is given in seconds.
      pathTime.setText(HumanizeToolkit.time(getTimeInSec()));
      moveType.setText(R.string.transfer);
   }

   /**
    * Only the plain row fits: clear blanks just the two fields, so a walk or transport row would
    * keep its station labels.
    */
   @Override
   public boolean isSuitable(View view)
   {
      return view.findViewById(R.id.path_time) != null && view.findViewById(R.id.move_type) != null
         && view.findViewById(R.id.path_start_station) == null;
   }
}
