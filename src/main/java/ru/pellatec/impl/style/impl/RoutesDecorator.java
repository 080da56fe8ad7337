/*
 * Draws a route taken from the map selection's extra object and chooses the drawing by its type. A
 * TransportRoute is drawn from this layer's geometries path by path, with straight connectors
 * bridging consecutive pieces. A MotorcarRoute is drawn in screen coordinates as a white-cased
 * blue line, with dotted walking links to its end points and A and B pins. A RoutingAnswer draws
 * itself. Every path through render ends by marking the layer rendered, and the shared pin bitmaps
 * are loaded once when the class is initialised.
 */
package ru.pellatec.impl.style.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.motorcarroute.DottedLineDrawer;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.publicroute.answer.RoutingAnswer;
import ru.pellatec.route.TransportRoute;
import ru.pellatec.route.TransportRoutePath;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.Location;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.MapSelection;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public final class RoutesDecorator extends AbstractLayerDecorator {

    /**
     * Selection name that must be set for a TransportRoute extra to be drawn; see shouldRender.
     */
    public static final String TRANSPORT_ROUTE_ON_MAP_SELECTION = RoutesDecorator.class.getName() + "."
            + "TRANSPORT_ROUTE_ON_MAP_SELECTION";

    private static final int PIN_WIDTH_DP = 20;
    private static final int PIN_HEIGHT_DP = 23;
    private static Bitmap startPin;
    private static Bitmap finishPin;


    static {
        // Needs the application context to exist when the class first loads; both pins are decoded
        // once and scaled to 20 by 23 density-independent pixels.
        Resources resources = Mobile4geo.getAppContext().getResources();

        int pinWidthPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_WIDTH_DP, resources.getDisplayMetrics());
        int pinHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PIN_HEIGHT_DP, resources.getDisplayMetrics());
        startPin = BitmapFactory.decodeResource(resources, R.drawable.a_pin);
        startPin = Bitmap.createScaledBitmap(startPin, pinWidthPx, pinHeightPx, false);

        finishPin = BitmapFactory.decodeResource(resources, R.drawable.b_pin);
        finishPin = Bitmap.createScaledBitmap(finishPin, pinWidthPx, pinHeightPx, false);
    }


    /**
     * Transport route stroke width in screen units, converted to world units both for the paint
     * and for the reported protrusion.
     */
    private static final float ROUTE_WIDTH = 5;
    /**
     * Shared by getStartOf and getEndOf; each call resets it with setPath before reading it.
     */
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Paint paint;
    private final Paint pathPaint;
    private final Paint pathStrokePaint;
    private final Paint walkPathPaint;
    /**
     * The casing is this many pixels wider than the blue line, which leaves 4 on each side.
     */
    private static final int ROUTE_PATH_STROKE_WIDTH = 8;
    /**
     * Bounds for the motorcar route line width, interpolated from the viewport height in
     * renderRoutePath.
     */
    private static final int MIN_ROUTE_WIDTH = 10;
    private static final int MAX_ROUTE_WIDTH = 25;
    /**
     * Clamp range for the viewport height: heights at or below 12 give the widest line and longest
     * interval, and heights at or above 3500 give the narrowest.
     */
    private static final int MIN_HEIGHT_LIMIT = 12;
    private static final int MAX_HEIGHT_LIMIT = 3500;
    /**
     * Bounds for the spacing passed to the dotted walking links.
     */
    private static final int MIN_DOTTED_LINE_INTERVAL = 5;
    private static final int MAX_DOTTED_LINE_INTERVAL = 20;

    public RoutesDecorator() {
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // Main blue line of a motorcar route; its width is set on each render.
        pathPaint = new Paint();
        pathPaint.setColor(Color.parseColor("#0084d2"));
        pathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setDither(true);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);

        // White casing, drawn under pathPaint.
        pathStrokePaint = new Paint();
        pathStrokePaint.setColor(Color.WHITE);
        pathStrokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        pathStrokePaint.setStyle(Paint.Style.STROKE);
        pathStrokePaint.setDither(true);
        pathStrokePaint.setStrokeJoin(Paint.Join.ROUND);
        pathStrokePaint.setStrokeCap(Paint.Cap.ROUND);

        // Filled grey paint for the dotted walking links.
        walkPathPaint = new Paint();
        walkPathPaint.setStrokeWidth(0);
        walkPathPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        walkPathPaint.setStyle(Paint.Style.FILL);
        walkPathPaint.setColor(Color.parseColor("#808080"));
    }

    @Override
    public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometryNotSuitableForRendering) {
        // The geometry argument is not read, so every geometry gets the same value.
        return WorldTransformation.inverse().mapRadius(ROUTE_WIDTH);
    }

    @Override
    public void render(LayerDecoratorPaintingData data) {
        LayersRenderingState layerRenderingState = data.getLayerRenderingState();
        MapSelection mapSelection = data.getMapSelection();

        // The extra's type decides the branch; for any other type, including null, nothing is
        // drawn and the layer is still marked rendered.
        Object extra = mapSelection.getExtra();

        if (extra instanceof TransportRoute) {
            // Skipped unless the selection carries the transport route name.
            if (!shouldRender(mapSelection, layerRenderingState)) {
                layerRenderingState.markAsRendered();
                return;
            }

            List<TransportRoutePath> paths = ((TransportRoute) extra).getPaths();

            StyledLayer layer = data.getLayer();
            RectCachedList dirtyRects = data.getDirtyRects();
            // Runs before getPathsFrom, which keeps only geometries whose inner ids are in
            // geometriesInnerIds.
            gatherGeometries(layer, dirtyRects, layerRenderingState);

            setUpPaintBy(layer);

            for (TransportRoutePath path : paths) {
                render(path, data);
            }
        } else if (extra instanceof MotorcarRoute) {

            // No motorcar route is drawn while the map follows the user's location.
            if (MapView.getUserLocationFollower().isFollowingMode()) {
                layerRenderingState.markAsRendered();
                return;
            }

            MotorcarRoute route = (MotorcarRoute) extra;

            Canvas canvas = data.getCanvas();
            // Saved here and restored after drawing, so the screen-space drawing leaves the canvas
            // matrix as it found it.
            Matrix oldMatrix = canvas.getMatrix();
            // рисуем в экранных координатах
            canvas.setMatrix(null);

            renderRoutePath(route, data.getCanvas(), WorldTransformation.matrix());
            renderEndPoints(route.getStart(), route.getFinish(), data.getCanvas(), WorldTransformation.matrix());

            canvas.setMatrix(oldMatrix);
        } else if (extra instanceof RoutingAnswer) {
            Canvas canvas = data.getCanvas();
            // Drawn with the canvas's current matrix, which this branch leaves in place.
            Matrix originalMatrix = canvas.getMatrix();
            ((RoutingAnswer) extra).draw(canvas, new MatrixEx(originalMatrix));
        }


        layerRenderingState.markAsRendered();
    }

    private void renderEndPoints(EndPoint start, EndPoint finish, Canvas canvas, MatrixEx worldTransformation) {
        // Each pin is drawn only for a specified end point, at alpha 200, with its bottom centre
        // on the point: a 40 by 46 pixel pin at (100, 200) is drawn from (80, 154).
        if (start.isSpecified()) {
            Location startLocation = new Location(0, 0);
            start.getLocationEPSG3395(startLocation);
            // The world offset is subtracted before mapping, as in renderRoutePath.
            float[] screenCoord = worldTransformation.map((float) startLocation.x() - WorldOffset.x()
                , (float) startLocation.y() - WorldOffset.y());
            Paint paint = new Paint();
            paint.setAlpha(200);
            canvas.drawBitmap(startPin, screenCoord[0] - startPin.getWidth() / 2, screenCoord[1] - startPin.getHeight(), paint);
        }
        if (finish.isSpecified()) {
            Location finishLocation = new Location(0, 0);
            finish.getLocationEPSG3395(finishLocation);
            float[] screenCoord = worldTransformation.map((float) finishLocation.x() - WorldOffset.x()
                , (float) finishLocation.y() - WorldOffset.y());
            Paint paint = new Paint();
            paint.setAlpha(200);
            canvas.drawBitmap(finishPin, screenCoord[0] - finishPin.getWidth() / 2, screenCoord[1] - finishPin.getHeight(), paint);
        }
    }

    private void renderRoutePath(MotorcarRoute route, Canvas canvas, MatrixEx worldTransformation) {
        // Viewport height drives line width and dot spacing: for a height of 1756, part = 1 - 1744
        // / 3488 = 0.5, so the width is 10 + 0.5 * 15 = 17.5, the casing is 25.5 and the interval
        // is 5 + 0.5 * 15 = 12.5.
        float height = MapView.getViewPort().getHeight();
        if (height > MAX_HEIGHT_LIMIT) {
            height = MAX_HEIGHT_LIMIT;
        }
        if (height < MIN_HEIGHT_LIMIT) {
            height = MIN_HEIGHT_LIMIT;
        }
        //part [0, 1]. 1 - при MIN_HEIGHT_LIMIT, 0 - при MAX_HEIGHT_LIMIT
        float part = 1f - (height - MIN_HEIGHT_LIMIT) / ((float)(MAX_HEIGHT_LIMIT - MIN_HEIGHT_LIMIT));

        //вычисляем толщину сплошной линии маршрута
        float width = part * (MAX_ROUTE_WIDTH - MIN_ROUTE_WIDTH);
        float interval = part * (MAX_DOTTED_LINE_INTERVAL - MIN_DOTTED_LINE_INTERVAL);
        width += MIN_ROUTE_WIDTH;
        interval += MIN_DOTTED_LINE_INTERVAL;

        pathPaint.setStrokeWidth(width);
        pathStrokePaint.setStrokeWidth(width + ROUTE_PATH_STROKE_WIDTH);

        // Nodes 1 and size - 2 are read directly, so the list must hold at least two nodes.
        List<Location> coordinates = route.getNodes();
        int size = coordinates.size();

        EndPoint start = route.getStart();
        EndPoint finish = route.getFinish();

        Location startCoord = new Location();
        // If either end point has no location, nothing is drawn, although the stroke widths are
        // already updated.
        if (!start.getLocationEPSG3395(startCoord)) {
            return;
        }
        Location finishCoord = new Location();
        if (!finish.getLocationEPSG3395(finishCoord)) {
            return;
        }

        // Each point is shifted by the world offset and then mapped to screen pixels.
        float[] startScreenCoord = new float[]{(float)(startCoord.x()) - (float) WorldOffset.x()
            , (float)(startCoord.y()) - (float) WorldOffset.y()};
        worldTransformation.mapPoints(startScreenCoord);

        float[] startMainWayScreenCoord = new float[]{(float)(coordinates.get(1).x()) - (float) WorldOffset.x()
            , (float)(coordinates.get(1).y() - WorldOffset.y())};
        worldTransformation.mapPoints(startMainWayScreenCoord);

        float[] finishScreenCoord = new float[]{(float)(finishCoord.x()) - (float) WorldOffset.x()
            , (float)(finishCoord.y()) - (float) WorldOffset.y()};
        worldTransformation.mapPoints(finishScreenCoord);

        float[] finishMainWayScreenCoord = new float[]{(float)(coordinates.get(size - 2).x()) - (float) WorldOffset.x()
            , (float)(coordinates.get(size - 2).y()) - (float) WorldOffset.y()};
        worldTransformation.mapPoints(finishMainWayScreenCoord);

        Path path = new Path();
        Point point;
        // The first and last nodes are skipped, because the dotted links join the end points to
        // nodes 1 and size - 2 instead; coordinates are truncated to whole pixels.
        for (int i = 1; i < size - 1; i++) {
            Location location = coordinates.get(i);
            float[] locationCoord = new float[]{(float)(location.x()) - (float) WorldOffset.x()
                , (float)(location.y()) - (float) WorldOffset.y()};
            worldTransformation.mapPoints(locationCoord);
            point = new Point((int) locationCoord[0], (int) locationCoord[1]);

            if (i == 1) {
                path.moveTo(point.x, point.y);
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        // The casing is drawn first so the blue line sits on top, leaving a white border.
        canvas.drawPath(path, pathStrokePaint);
        canvas.drawPath(path, pathPaint);

        //подъезд к маршруту пешком рисуем пунктиром
        PointF start_point = new PointF(startScreenCoord[0], startScreenCoord[1]);
        PointF mainwayStartPoint = new PointF(startMainWayScreenCoord[0], startMainWayScreenCoord[1]);
        // Half the solid width and the computed interval are passed to the dotted line drawer.
        DottedLineDrawer.drawDottedLine(start_point, mainwayStartPoint, width / 2, interval, canvas, walkPathPaint, worldTransformation);

        PointF finish_point = new PointF(finishScreenCoord[0], finishScreenCoord[1]);
        PointF mainwayFinishPoint = new PointF(finishMainWayScreenCoord[0], finishMainWayScreenCoord[1]);
        // The finish link runs from the last main-way node to the finish point.
        DottedLineDrawer.drawDottedLine(mainwayFinishPoint, finish_point, width / 2, interval, canvas, walkPathPaint, worldTransformation);
    }

    private boolean shouldRender(MapSelection mapSelection, LayersRenderingState layerRenderingState) {
        // All three must hold: the selection is not empty, its name is not blank, and that name
        // equals TRANSPORT_ROUTE_ON_MAP_SELECTION.
        boolean isTransportRouteSelection = !mapSelection.isEmpty()
            && !StringUtils.isBlank(mapSelection.getName())
            && mapSelection.getName().equals(TRANSPORT_ROUTE_ON_MAP_SELECTION);
        if (!isTransportRouteSelection) {
            return false;
        }
        Object transportRouteObject = mapSelection.getExtra();
        // A wrong extra type is logged and the route is skipped.
        if (transportRouteObject == null || !(transportRouteObject instanceof TransportRoute)) {
            Log.e("4geo", this.getClass() + ": extra data of received MapSelection is invalid");
            return false;
        }
        return true;
    }

    private void setUpPaintBy(StyledLayer layer) {
        // Uses the layer's fill color fully opaque, with a width equal to the route protrusion.
        paint.setARGB(255,
            Color.red(layer.getFillColor()),
            Color.green(layer.getFillColor()),
            Color.blue(layer.getFillColor()));

        paint.setStrokeWidth(getProtrusionFromGeometryEnvelope(layer, null));
    }

    private void render(TransportRoutePath path, LayerDecoratorPaintingData data) {
        // Nothing is drawn for a path without geometry ids, or when none of its geometries was
        // gathered.
        if (path.getGeometriesIds().size() == 0) {
            return;
        }

        StyledLayer layer = data.getLayer();
        List<ru.pellatec.stream.Path> paths = getPathsFrom(path, layer);
        if (paths.size() == 0) {
            return;
        }

        Canvas canvas = data.getCanvas();
        canvas.drawPath(paths.get(0).androidPath(), paint);
        // Consecutive pieces are joined by a straight line from the end of the previous piece to
        // the start of the current one, drawn before the current piece.
        for (int i = 1; i < paths.size(); i++) {
            ru.pellatec.stream.Path previousPath = paths.get(i - 1);
            ru.pellatec.stream.Path currentPath = paths.get(i);
            drawLineBetween(previousPath, currentPath, canvas);
            canvas.drawPath(currentPath.androidPath(), paint);
        }
    }

    /**
     * Keeps the route order and drops ids whose inner id is not among the gathered geometries;
     * each kept path is read from reusableGeometry after layer.reuse.
     */
    private List<ru.pellatec.stream.Path> getPathsFrom(TransportRoutePath path, StyledLayer layer) {
        List<Long> geometriesIds = path.getGeometriesIds();
        List<ru.pellatec.stream.Path> paths = new ArrayList<ru.pellatec.stream.Path>(geometriesIds.size());
        for (Long id : geometriesIds) {
            long innerId = layer.getInnerGeometryIdBy(id);
            if (geometriesInnerIds.contains(innerId)) {
                layer.reuse(reusableGeometry, innerId);
                paths.add(reusableGeometry.getPath());
            }
        }
        return paths;
    }

    private void drawLineBetween(ru.pellatec.stream.Path firstPath, ru.pellatec.stream.Path secondPath, Canvas canvas) {
        // The line runs from the start of secondPath to the end of firstPath.
        float[] startFirstPath = getStartOf(secondPath);
        float[] endFirstPath = getEndOf(firstPath);
        canvas.drawLine(startFirstPath[0], startFirstPath[1], endFirstPath[0], endFirstPath[1], paint);
    }

    private float[] getEndOf(ru.pellatec.stream.Path path) {
        // Measures the first contour without closing it and returns the point at its full length.
        pathMeasure.setPath(path.androidPath(), false);
        float[] pos = new float[2];
        pathMeasure.getPosTan(pathMeasure.getLength(), pos, null);
        return pos;
    }

    private float[] getStartOf(ru.pellatec.stream.Path path) {
        pathMeasure.setPath(path.androidPath(), false);
        float[] pos = new float[2];
        // Returns the position at distance 0 along the first contour.
        pathMeasure.getPosTan(0, pos, null);
        return pos;
    }

    @Override
    public Paint.Cap getPaintStrokeCap() {

    	return Paint.Cap.ROUND;
    }
}
