/*
 * Keeps the route search state (conditions, found routes, active index and render mode) and draws
 * it as the top map layer. render branches on the mode: ROUTE_CONDITIONS draws pins for the
 * condition's end points, and ACTIVE_ROUTE draws the chosen route. A motorcar route is drawn as an
 * outlined path whose width grows as the viewport height shrinks. The path starts at the user's
 * position while the user follows the route, and dotted connectors join the end points. Public
 * transport answers draw themselves. Drawing a motorcar path also updates the azimuth and the last
 * on-route position that later frames reuse.
 */
package ru.pellatec.motorcarroute;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.PointD;
import ru.pellatec.impl.style.LayerDecorator;
import ru.pellatec.impl.style.LayerDecoratorsPool;
import ru.pellatec.impl.style.impl.RoutesDecorator;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.route.Route;
import ru.pellatec.system.Location;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.MapView;
import ru.pellatec.view.following.UserLocationFollower;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.TopRender;

public class RouteManager extends TopRender {

    /**
     * The outline paint is this many pixels wider than the route paint and is drawn underneath,
     * leaving a 2.5 pixel border on each side.
     */
    private static final int ROUTE_PATH_STROKE_WIDTH = 5;
    private final Paint pathPaint = new Paint();
    private final Paint pathStrokePaint = new Paint();
    private final Paint walkPathPaint = new Paint();
    private static int PIN_WIDTH_DP = 20;
    private static int PIN_HEIGHT_DP = 23;
    /**
     * Route width and dot interval are interpolated between these bounds according to where the
     * clamped viewport height falls between MIN_HEIGHT_LIMIT and MAX_HEIGHT_LIMIT.
     */
    private static int MIN_ROUTE_WIDTH = 10;
    private static int MAX_ROUTE_WIDTH = 25;
    private static int MIN_DOTTED_LINE_INTERVAL = 5;
    private static int MAX_DOTTED_LINE_INTERVAL = 20;
    private static int MIN_HEIGHT_LIMIT = 12;
    private static int MAX_HEIGHT_LIMIT = 3500;

    /**
     * Index into the drawable points where the path was last started from the user's position; 0
     * means no such position, and setFoundRoutes resets it to 0.
     */
    private int lastRouteIndex;
    /**
     * The user's EPSG:3395 position from the last frame in which the user was on the route. It is
     * stored in map units rather than screen units so that each later frame can map it with its
     * own matrix.
     */
    private double lastFollowerX;
    private double lastFollowerY;

    private RouteConditions routeConditions;
    private Mode mode;
    private List<Route> foundRoutes;
    /**
     * Starts at 0 and becomes -1 after reset; render and getActiveRoute check it against the list
     * size before use.
     */
    private int activeRouteIndex;
    private List<Listener> listeners;
    private static Bitmap startPin;
    private static Bitmap finishPin;
    static {
        // Runs when the class loads, so the application context must already be available. The pin
        // sizes are converted from dp to pixels and truncated; at a density of 2, the pins are 40
        // by 46 pixels.
        Resources res = Mobile4geo.getAppContext().getResources();
        int w = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_WIDTH_DP, res.getDisplayMetrics());
        int h = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_HEIGHT_DP, res.getDisplayMetrics());
        startPin = BitmapFactory.decodeResource(res, R.drawable.a_pin);
        startPin = Bitmap.createScaledBitmap(startPin, w, h, false);
        finishPin = BitmapFactory.decodeResource(res, R.drawable.b_pin);
        finishPin = Bitmap.createScaledBitmap(finishPin, w, h, false);
    }
    private boolean isRouteSearchPerform;
    private float azimuth;

    public RouteManager() {
        routeConditions = new RouteConditions();
        listeners = new ArrayList<>();
        mode = Mode.NO_RENDER;
        foundRoutes = new ArrayList<>();
        activeRouteIndex = 0;
        pathPaint.setColor(Color.parseColor("#0084d2"));
        // setFlags replaces every flag, so setDither comes after it; in the other order the dither
        // flag would be cleared.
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
        // The gray paint fills shapes and is the one passed to the dotted connectors between the
        // end points and the route.
        walkPathPaint.setStrokeWidth(0.0f);
        walkPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        walkPathPaint.setStyle(Paint.Style.FILL);
        walkPathPaint.setColor(Color.parseColor("#808080"));
        isRouteSearchPerform = false;
    }

    /**
     * This constructor applies the default setup and then sets the given mode.
     */
    public RouteManager(Mode mode) {
        this();
        this.mode = mode;
    }

    /**
     * Clears the caches of the condition's end points and of each motorcar route's own end points,
     * which are separate objects from the condition's; public transport answers are skipped.
     */
    public void clearChache() {
        routeConditions.getStart().clearCache();
        routeConditions.getFinish().clearCache();
        for (Route route : foundRoutes) {
            if (route instanceof MotorcarRoute) {
                MotorcarRoute motorcarRoute = (MotorcarRoute) route;
                motorcarRoute.getStart().clearCache();
                motorcarRoute.getFinish().clearCache();
            }
        }
    }

    /**
     * Returns the held list itself, so changes made through it show up in the next render.
     */
    public List<Route> getFoundRoutes() {
        return foundRoutes;
    }

    public enum Mode {
        NO_RENDER, ROUTE_CONDITIONS, ACTIVE_ROUTE
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        LayerDecorator routesDecorator = LayerDecoratorsPool.borrowDecorator(RoutesDecorator.class);
        LayerDecoratorsPool.returnDecorator(routesDecorator);
    }

    public RouteConditions getRouteConditions() {
        return routeConditions;
    }

    public int getActiveRouteIndex() {
        return activeRouteIndex;
    }

    /**
     * No range check is made here; an index outside the list makes render draw nothing and
     * getActiveRoute return null.
     */
    public void setActiveRouteIndex(int activeRouteIndex) {
        this.activeRouteIndex = activeRouteIndex;
    }

    /**
     * Keeps the given list object rather than a copy, and the remembered route index is reset so
     * that the next frame starts from the new route's beginning.
     */
    public void setFoundRoutes(List<Route> routes) {
        this.foundRoutes = routes;
        lastRouteIndex = 0;
        notifyAboutFoundRoutesChanged();
    }

    private void notifyAboutFoundRoutesChanged() {
    }

    @Override
    public void render(Canvas canvas, MatrixEx matrix) {
        if (mode == Mode.NO_RENDER)
            return;

        if (mode == Mode.ROUTE_CONDITIONS) {
            renderEndPoints(routeConditions.getStart(), routeConditions.getFinish(), canvas, matrix);
        }

        if (mode == Mode.ACTIVE_ROUTE) {
            if (!isActiveRouteIndexValid())
                return;

            Route route = foundRoutes.get(activeRouteIndex);
            // The route type is matched by exact class, so a subclass of either type is not drawn.
            // For motorcar routes the pins are drawn after the path so they sit on top of it.
            if (route.getClass() == MotorcarRoute.class) {
                MotorcarRoute motorcarRoute = (MotorcarRoute) route;
                renderRoutePath(motorcarRoute, canvas, matrix);
                renderEndPoints(motorcarRoute.getStart(), motorcarRoute.getFinish(), canvas, matrix);
            } else if (route.getClass() == RoutingAnswer.class) {
                RoutingAnswer routingAnswer = (RoutingAnswer) route;
                routingAnswer.draw(canvas, matrix);
            }
        }
    }

    private boolean isActiveRouteIndexValid() {
        return activeRouteIndex >= 0 && activeRouteIndex < foundRoutes.size();
    }

    /**
     * Each pin's bottom centre is placed on the mapped point: a 40 by 46 pin at screen point (100,
     * 200) is drawn from (80, 154). An alpha of 200 out of 255 leaves the pins partly transparent.
     */
    private void renderEndPoints(EndPoint start, EndPoint finish, Canvas canvas, MatrixEx matrix) {
        if (start.isSpecified()) {
            Location location = new Location(0, 0);
            start.getLocationEPSG3395(location);
            float[] floats = matrix.map((float) location.x() - WorldOffset.x(), (float) location.y() - WorldOffset.y());

            Paint paint = new Paint();
            paint.setAlpha(200);
            canvas.drawBitmap(startPin, floats[ 0 ] - (startPin.getWidth() / 2), floats[ 1 ] - (startPin.getHeight()), paint);
        }

        if (finish.isSpecified()) {
            Location location = new Location(0, 0);
            finish.getLocationEPSG3395(location);
            float[] floats = matrix.map((float) location.x() - WorldOffset.x(), (float) location.y() - WorldOffset.y());

            Paint paint = new Paint();
            paint.setAlpha(200);
            canvas.drawBitmap(finishPin, floats[ 0 ] - (finishPin.getWidth() / 2), floats[ 1 ] - (finishPin.getHeight()), paint);
        }
    }

    /**
     * Clamps the viewport height to the range 12 to 3500 and maps it to a fraction that is 1 at
     * the low end. For a height of 1756, percent is 1 - 1744/3488 = 0.5, giving a route width of
     * 17.5, an outline width of 22.5 and a dot interval of 12.5.
     */
    private void renderRoutePath(MotorcarRoute motorcarRoute, Canvas canvas, MatrixEx matrix) {
        float height = MapView.getViewPort().getHeight();

        if (height > MAX_HEIGHT_LIMIT)
            height = MAX_HEIGHT_LIMIT;
        if (height < MIN_HEIGHT_LIMIT)
            height = MIN_HEIGHT_LIMIT;

        float percent = 1f - ((height - MIN_HEIGHT_LIMIT) / (MAX_HEIGHT_LIMIT - MIN_HEIGHT_LIMIT));

        float routeWidth = (MAX_ROUTE_WIDTH - MIN_ROUTE_WIDTH) * percent + MIN_ROUTE_WIDTH;
        float dotInterval = (MAX_DOTTED_LINE_INTERVAL - MIN_DOTTED_LINE_INTERVAL) * percent + MIN_DOTTED_LINE_INTERVAL;
        pathPaint.setStrokeWidth(routeWidth);
        pathStrokePaint.setStrokeWidth(routeWidth + ROUTE_PATH_STROKE_WIDTH);
        List<Location> routeCoordinates = motorcarRoute.getNodes();
        int routeCoordinatesSize = routeCoordinates.size();

        EndPoint start = motorcarRoute.getStart();
        EndPoint finish = motorcarRoute.getFinish();

        Location startLocation = new Location();
        // If either end point cannot give its location, nothing is drawn for this route.
        if (!start.getLocationEPSG3395(startLocation))
            return;

        Location finishLocation = new Location();
        if (!finish.getLocationEPSG3395(finishLocation))
            return;

        // The four screen points are the start location, node 1 (the first road node), the
        // second-to-last node (the last road node) and the finish location; they are the ends of
        // the two dotted connectors.
        float[] floats1xz = new float[] { (float) startLocation.x() - WorldOffset.x(), (float) startLocation.y() - WorldOffset.y() };
        matrix.mapPoints(floats1xz);

        float[] floats2xz = new float[] { (float) routeCoordinates.get(1).x() - WorldOffset.x(), (float) (routeCoordinates.get(1).y() - WorldOffset.y()) };
        matrix.mapPoints(floats2xz);

        float[] floats3xz = new float[] { (float) routeCoordinates.get(routeCoordinatesSize - 2).x() - WorldOffset.x(), (float) routeCoordinates.get(routeCoordinatesSize - 2).y() - WorldOffset.y() };
        matrix.mapPoints(floats3xz);

        float[] floats4xz = new float[] { (float) finishLocation.x() - WorldOffset.x(), (float) finishLocation.y() - WorldOffset.y() };
        matrix.mapPoints(floats4xz);

        Path path = new Path();
        UserLocationFollower userLocationFollower = MapView.getUserLocationFollower();
        android.location.Location currentLocation = userLocationFollower.getCurrentBestLocation();
        // The drawable list leaves out the first and last nodes, so drawable index i belongs to
        // node i + 1.
        List<PointD> routeCoordinatesDrawable = toDrawableCoordinates(routeCoordinates, matrix);
        Integer indexForCheckLine = userLocationFollower.getNearestRouteIndex();
        double finishingPointX;
        double finishingPointY;
        // While the user is on the route, the path starts at the user's GPS position, converted to
        // EPSG:3395 and then to screen coordinates. If that point lies inside the box of the
        // segment from point idx to idx + 1, the index moves to idx + 1, so the path runs from the
        // user straight to the next point and skips the one already passed.
        if (currentLocation != null && userLocationFollower.isUserOnRoute()) {
            double[] lat4326Long4326 = EPSGConverter.epsg4326To3395(currentLocation.getLatitude(), currentLocation.getLongitude());
            PointD lat3395Long3395 = matrix.map(new PointD(lat4326Long4326[ 0 ], lat4326Long4326[ 1 ]));
            finishingPointX = lat3395Long3395.x;
            finishingPointY = lat3395Long3395.y;
            if (indexForCheckLine >= 0 && routeCoordinatesDrawable.size() > indexForCheckLine + 1) {
                if (isPointOnLine(lat3395Long3395, routeCoordinatesDrawable.get(indexForCheckLine), routeCoordinatesDrawable.get(indexForCheckLine + 1)))
                    indexForCheckLine = indexForCheckLine + 1;
            }
            lastFollowerX = lat4326Long4326[0];
            lastFollowerY = lat4326Long4326[1];
            lastRouteIndex = indexForCheckLine;
        } else {
            if (routeCoordinates.size() > 0) {
                if (lastRouteIndex == 0) {
                    finishingPointX = routeCoordinatesDrawable.get(0).x;
                    finishingPointY = routeCoordinatesDrawable.get(0).y;
                    indexForCheckLine = 0;
                } else {
                    PointD pointInMatrix = matrix.map(new PointD(lastFollowerX, lastFollowerY));
                    finishingPointX = pointInMatrix.x;
                    finishingPointY = pointInMatrix.y;
                    indexForCheckLine = Integer.valueOf(lastRouteIndex);
                }
            } else {
                // With no nodes the path start defaults to the screen origin, and the index stays
                // as the follower returned it.
                finishingPointX = 0.0;
                finishingPointY = 0.0;
            }
        }

        Location c1, c2;

        // c2 is the node at the index and c1 the node after it; when the index is too close to the
        // end, the last two nodes are used instead.
        if (routeCoordinates.size() > indexForCheckLine + 1) {
            c1 = routeCoordinates.get(indexForCheckLine + 1);
            c2 = routeCoordinates.get(indexForCheckLine);
        } else {
            c1 = routeCoordinates.get(routeCoordinates.size() - 1);
            c2 = routeCoordinates.get(routeCoordinates.size() - 2);
        }

        // The angle of the vector from c1 to c2 is shifted by 90 degrees, so the result lies
        // between -90 and 270. For example, c2 - c1 = (10, 0) gives 0 + 90 = 90 degrees.
        azimuth = (float) Math.toDegrees(Math.atan2(c2.y() - c1.y(), c2.x() - c1.x()) + Math.PI / 2);

        // Index 0 starts the path at drawable point 0 and the loop begins at 1, so that point is
        // not added twice; otherwise the path starts at the user's or saved position and continues
        // from the index.
        if (indexForCheckLine == 0) {
            PointD startSegmentPoint = routeCoordinatesDrawable.get(0);
            path.moveTo((float) startSegmentPoint.x, (float) startSegmentPoint.y);
            indexForCheckLine++;
        } else {
            path.moveTo((float) finishingPointX, (float) finishingPointY);
        }
        for (int i = indexForCheckLine; i < routeCoordinatesDrawable.size(); i++) {
            PointD point = routeCoordinatesDrawable.get(i);
            path.lineTo((float) point.x, (float) point.y);
        }

        // The wider white outline is drawn first, and the blue path on top of it leaves the white
        // visible only as a border.
        canvas.drawPath(path, pathStrokePaint);
        canvas.drawPath(path, pathPaint);

        PointF firstStart = new PointF(floats1xz[0], floats1xz[1]);
        PointF firstFinish = new PointF(floats2xz[0], floats2xz[1]);

        // Each dotted connector gets half the route width and the interval computed above, so both
        // scale with the viewport the same way as the path.
        DottedLineDrawer.drawDottedLine(firstStart, firstFinish, routeWidth / 2, dotInterval, canvas, walkPathPaint, matrix);

        PointF lastStart = new PointF(floats3xz[0], floats3xz[1]);
        PointF lastFinish = new PointF(floats4xz[0], floats4xz[1]);

        DottedLineDrawer.drawDottedLine(lastStart, lastFinish, routeWidth / 2, dotInterval, canvas, walkPathPaint, matrix);
    }

    /**
     * Tests only the segment's bounding box. On each axis the signs of the offsets to the two ends
     * must differ: x = 5 with ends at 3 and 8 gives +1 and -1 and passes. A point sharing the
     * coordinate of a segment parallel to that axis gives 0 and 0 and fails.
     */
    private boolean isPointOnLine(PointD point, PointD toCheckLineStart, PointD toCheckLineFinish) {
        return isBetweenX(point, toCheckLineStart, toCheckLineFinish) && isBetweenY(point, toCheckLineStart, toCheckLineFinish);
    }

    private boolean isBetweenX(PointD point, PointD toCheckLineStart, PointD toCheckLineFinish) {
        return Math.signum(point.x - toCheckLineStart.x) != Math.signum(point.x - toCheckLineFinish.x);
    }

    private boolean isBetweenY(PointD point, PointD toCheckLineStart, PointD toCheckLineFinish) {
        return Math.signum(point.y - toCheckLineStart.y) != Math.signum(point.y - toCheckLineFinish.y);
    }

    private List<PointD> toDrawableCoordinates(List<Location> routeCoordinates, MatrixEx matrix) {
        List<PointD> toDraw = new ArrayList<>(routeCoordinates.size());

        //первый и последний узлы — сами конечные точки, они рисуются пунктиром отдельно
        for (int i = 1; i < routeCoordinates.size() - 1; i++) {
            Location coordinate = routeCoordinates.get(i);
            // Each node is made relative to the world offset before it is mapped to the screen,
            // the same way as the end points.
            float[] array = new float[] { (float) coordinate.x() - WorldOffset.x(), (float) coordinate.y() - WorldOffset.y() };
            matrix.mapPoints(array);
            toDraw.add(new PointD(array[0], array[1]));
        }

        return toDraw;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Returns null when activeRouteIndex, which reset sets to -1, does not point into the found
     * routes.
     */
    public Route getActiveRoute() {
        if (!isActiveRouteIndexValid())
            return null;
        return foundRoutes.get(activeRouteIndex);
    }

    public interface Listener {
        void onFoundRoutesChanged(List<MotorcarRoute> foundRoutes);
    }

    /**
     * Empties the held list in place, so a list handed in through setFoundRoutes is emptied too.
     * The index of -1 makes getActiveRoute return null and ACTIVE_ROUTE rendering draw nothing.
     */
    public void reset() {
        routeConditions.reset();
        foundRoutes.clear();
        activeRouteIndex = -1;
        isRouteSearchPerform = false;
    }

    /**
     * Set only while a motorcar path is drawn, so this returns the value from the most recent
     * drawing, or 0 before any.
     */
    public float getAzimuth() {
        return azimuth;
    }

    public boolean isRouteSearchPerform() {
        return isRouteSearchPerform;
    }

    /**
     * This flag is only stored here; the constructor and reset set it to false.
     */
    public void setRouteSearchPerform(boolean routeSearchPerform) {
        isRouteSearchPerform = routeSearchPerform;
    }
}
