/*
 * Abstract base for a route shown as a map selection; subclasses supply the start and finish
 * endpoints and the drawing. The constructor configures four paints per instance. A static
 * initializer loads and scales the two pin bitmaps once for all instances, reading resources from
 * the application context, so that context must be available before the class is first used.
 */
package ru.pellatec.route;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.impl.render.MatrixEx;

public abstract class Route implements MapSelection
{
   /**
    * Key string under which a transport route is registered as a map selection.
    */
   public static final String TRANSPORT_ROUTE_ON_MAP_SELECTION =
      "ru.pellatec.impl.style.impl.RoutesDecorator.TRANSPORT_ROUTE_ON_MAP_SELECTION";

   /**
    * Pin size in density-independent pixels, converted to pixels in the static initializer.
    */
   private static final int PIN_WIDTH_DP = 20;
   private static final int PIN_HEIGHT_DP = 23;
   private final Paint paint = new Paint();
   private final Paint pathPaint = new Paint();
   private final Paint pathStrokePaint = new Paint();
   private final Paint walkPathPaint = new Paint();

   private static Bitmap startPin;
   private static Bitmap finishPin;

   public Route()
   {
      super();
      paint.setStyle(Paint.Style.STROKE);
      paint.setAntiAlias(true);
      paint.setStrokeCap(Paint.Cap.ROUND);

      pathPaint.setColor(Color.parseColor("#0084d2"));
      pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      pathPaint.setStyle(Paint.Style.STROKE);
      pathPaint.setDither(true);
      pathPaint.setStrokeJoin(Paint.Join.ROUND);
      pathPaint.setStrokeCap(Paint.Cap.ROUND);

      pathStrokePaint.setColor(-1);
      pathStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      pathStrokePaint.setStyle(Paint.Style.STROKE);
      pathStrokePaint.setDither(true);
      pathStrokePaint.setStrokeJoin(Paint.Join.ROUND);
      pathStrokePaint.setStrokeCap(Paint.Cap.ROUND);

      walkPathPaint.setStrokeWidth(0);
      walkPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
      walkPathPaint.setStyle(Paint.Style.FILL);
      walkPathPaint.setColor(Color.parseColor("#808080"));
   }

   public abstract EndPoint getFinish();

   public abstract EndPoint getStart();

   static
   {
      Context context = Mobile4geo.getAppContext();

      Resources r = context.getResources();

      // applyDimension multiplies dp by the display density and the cast truncates; at density 2.0
      // the pins become 40 × 46 pixels.
      int w = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_WIDTH_DP, r.getDisplayMetrics());
      int h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_HEIGHT_DP, r.getDisplayMetrics());

      startPin = BitmapFactory.decodeResource(r, R.drawable.a_pin);
      // The decoded bitmap is replaced by its scaled copy, with filtering turned off.
      startPin = Bitmap.createScaledBitmap(startPin, w, h, false);

      finishPin = BitmapFactory.decodeResource(r, R.drawable.b_pin);
      finishPin = Bitmap.createScaledBitmap(finishPin, w, h, false);
   }

   public abstract void draw(Canvas canvas, MatrixEx matrix);
}
