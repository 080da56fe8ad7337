/*
 * Draws route overlays onto a map Canvas: start and finish pins, a solid transport line with a
 * white outline, and a dotted walking line. Each world location is shifted by WorldOffset and then
 * mapped to screen space through the supplied MatrixEx. Line widths and dot spacing come from the
 * current viewport height, so lines grow thicker as that height shrinks. The two pin bitmaps are
 * loaded statically, so the application context from Mobile4geo must exist when the class is first
 * used.
 */
package ru.pellatec.system;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.motorcarroute.DottedLineDrawer;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.MatrixEx;

public class RouteDrawToolkit {

    /**
     * Extra width of the white outline beyond the blue line. In renderWalkPath it is also the
     * smallest dot step.
     */
    private final static int ROUTE_PATH_STROKE_WIDTH = 5;
    /**
     * Route widths run between MIN_ROUTE_WIDTH and MAX_ROUTE_WIDTH as the viewport height moves
     * through its limits.
     */
    private final static int MIN_ROUTE_WIDTH = 10;

    private final static int MAX_ROUTE_WIDTH = 25;
    public static final String TRANSPORT_ROUTE_ON_MAP_SELECTION = "ru.pellatec.impl.style.impl.RoutesDecorator.TRANSPORT_ROUTE_ON_MAP_SELECTION";

    /**
     * Viewport heights are clamped to this range before they become a 0..1 width factor.
     */
    private final static int MIN_HEIGHT_LIMIT = 12;
    private final static int MAX_HEIGHT_LIMIT = 3500;

    private final static int MIN_DOTTED_LINE_INTERVAL = 5;
    private final static int MAX_DOTTED_LINE_INTERVAL = 20;

    private final static int PIN_WIDTH_DP = 20;
    private final static int PIN_HEIGHT_DP = 23;

    private static Bitmap startPin;
    private static Bitmap finishPin;

    static {
        // Pin size is given in dp and converted to pixels for the current display, and each
        // decoded resource is replaced by its scaled copy.
        final Resources res = Mobile4geo.getAppContext().getResources();
        final int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_WIDTH_DP, res.getDisplayMetrics());
        final int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_HEIGHT_DP, res.getDisplayMetrics());

        startPin = BitmapFactory.decodeResource(res, R.drawable.a_pin);
        startPin = Bitmap.createScaledBitmap(startPin, width, height, false);

        finishPin = BitmapFactory.decodeResource(res, R.drawable.b_pin);
        finishPin = Bitmap.createScaledBitmap(finishPin, width, height, false);
    }

    /**
     * These paints are reused across calls, and each render call resets their stroke widths.
     */
    private final Paint pathPaint = new Paint();
    private final Paint pathStrokePaint = new Paint();
    private final Paint walkPathPaint = new Paint();

    public RouteDrawToolkit() {
        pathPaint.setColor(Color.parseColor("#0084d2"));
        pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setDither(true);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        pathStrokePaint.setColor(Color.WHITE);
        pathStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pathStrokePaint.setStyle(Paint.Style.STROKE);
        pathStrokePaint.setDither(true);
        pathStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        pathStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        walkPathPaint.setStrokeWidth(0f);
        walkPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        walkPathPaint.setStyle(Paint.Style.FILL);
        walkPathPaint.setColor(Color.parseColor("#808080"));
    }

    public void renderEndPoints(EndPoint begin, EndPoint end, Canvas canvas, MatrixEx matrix) {
        if (begin.isSpecified()) {
            Location location = new Location(0d, 0d);
            begin.getLocationEPSG3395(location);
            // The pin is drawn with its bottom centre on the mapped point, at alpha 200 out of
            // 255.
            final float[] points = matrix.map((float) location.x() - WorldOffset.x(), (float) location.y() - WorldOffset.y());
            final Paint paint = new Paint(); // TODO: fix paint ?
            paint.setAlpha(200);
            canvas.drawBitmap(startPin, points[0] - startPin.getWidth() / 2, points[1] - startPin.getHeight(), paint);
        }
        if (end.isSpecified()) {
            Location location = new Location(0d, 0d);
            end.getLocationEPSG3395(location);
            final float[] points = matrix.map((float) location.x() - WorldOffset.x(), (float) location.y() - WorldOffset.y());
            final Paint paint = new Paint(); // TODO: fix paint ?
            paint.setAlpha(200);
            canvas.drawBitmap(finishPin, points[0] - finishPin.getWidth() / 2, points[1] - finishPin.getHeight(), paint);
        }
    }

    public void renderTransportPath(List<Location> path, Canvas canvas, MatrixEx matrix) {
        float routeWidth;
        float h = MapView.getViewPort().getHeight();

        // This filters ===========================================
        h = h > MAX_HEIGHT_LIMIT ? MAX_HEIGHT_LIMIT : h;
        h = h < MIN_HEIGHT_LIMIT ? MIN_HEIGHT_LIMIT : h;
        // ========================================================

        h = h - MIN_HEIGHT_LIMIT;
        // Normalized height is 0 at MIN_HEIGHT_LIMIT and 1 at MAX_HEIGHT_LIMIT, then inverted so a
        // smaller viewport gives a larger factor.
        h = (h / (MAX_HEIGHT_LIMIT - MIN_HEIGHT_LIMIT));
        h = 1.0f - h;

        // Example: a height of 12 or less gives 25, a height of 3500 or more gives 10, and a
        // height of 1756 gives factor 0.5 and width 17.5.
        routeWidth = MIN_ROUTE_WIDTH + h * (MAX_ROUTE_WIDTH - MIN_ROUTE_WIDTH);

        pathPaint.setStrokeWidth(routeWidth);
        // The outline is 5 wider and drawn first, so a white border 2.5 wide shows on each side of
        // the blue line.
        pathStrokePaint.setStrokeWidth(routeWidth + ROUTE_PATH_STROKE_WIDTH);

        final Path transportPath = new Path();
        for (Location pathPoint : path) {
            final float[] mapped = {(float) pathPoint.x() - WorldOffset.x(), (float) pathPoint.y() - WorldOffset.y()};
            matrix.mapPoints(mapped);
            // Screen coordinates are truncated to whole pixels before they enter the path.
            final Point point = new Point((int) mapped[0], (int) mapped[1]);
            // The point whose indexOf is 0 starts the path, and every other point adds a straight
            // segment.
            if (path.indexOf(pathPoint) == 0) {
                transportPath.moveTo(point.x, point.y);
            } else {
                transportPath.lineTo(point.x, point.y);
            }
        }

        canvas.drawPath(transportPath, pathStrokePaint);
        canvas.drawPath(transportPath, pathPaint);
    }

    public void renderWalkPath(List<Location> transportPath, Canvas canvas, MatrixEx matrix) {
        float pathWidth = MIN_ROUTE_WIDTH;
        float h = MapView.getViewPort().getHeight();

        // This filters ===========================================
        h = h > MAX_HEIGHT_LIMIT ? MAX_HEIGHT_LIMIT : h;
        h = h < MIN_HEIGHT_LIMIT ? MIN_HEIGHT_LIMIT : h;
        // ========================================================

        h = h - MIN_HEIGHT_LIMIT;
        h = (h / (MAX_HEIGHT_LIMIT - MIN_HEIGHT_LIMIT));
        h = 1.0f - h;

        pathWidth += h * (MAX_ROUTE_WIDTH - MIN_ROUTE_WIDTH);

        // The dot step scales with the same factor, from 20 at the smallest heights down to 5 at
        // the largest.
        final float dottedLineStep = ROUTE_PATH_STROKE_WIDTH + h * (MAX_ROUTE_WIDTH - MIN_ROUTE_WIDTH);

        // Draws one dotted run for each consecutive pair of points. Fewer than two points draw
        // nothing.
        for (int i = 0; i < transportPath.size() - 1; ++i) {
            final float[] curPoint = new float[]{
                    (float) (transportPath.get(i).x() - WorldOffset.x()),
                    (float) (transportPath.get(i).y() - WorldOffset.y())
            };

            final float[] nextPoint = new float[]{
                    (float) (transportPath.get(i + 1).x() - WorldOffset.x()),
                    (float) (transportPath.get(i + 1).y() - WorldOffset.y())
            };

            // Both segment ends are mapped to screen space, and half the path width is passed
            // along with the step.
            DottedLineDrawer.drawDottedLine(matrix.map(new PointF(curPoint[0], curPoint[1])),
                    matrix.map(new PointF(nextPoint[0], nextPoint[1])),
                    pathWidth / 2f,
                    dottedLineStep,
                    canvas,
                    walkPathPaint,
                    matrix);
        }
    }

}
