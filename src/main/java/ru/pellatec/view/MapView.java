/*
 * Hosts the map surface and keeps the map state in static fields shared by every instance: the map
 * size, the viewport, the gesture handler, the selection detectors, the marker, the pins and the
 * routes. The static initializer registers the overlay objects with RenderControl and connects
 * them to the selection notifier and the gesture handler. The static getters hand out these same
 * instances. Selection changes pass through the setSelection overloads to the MapSelection one,
 * which gives the selection to RenderControl and redraws the visible parts of the old and new
 * selections. Surface callbacks attach the view to RenderControl, detach it, and pass size changes
 * on.
 */
package ru.pellatec.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pellatec.mapactivity.MapActivity;
import ru.pellatec.motorcarroute.RouteManager;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.spatial.geometry.RectToolkit;
import ru.pellatec.system.CollectionsToolKit;
import ru.pellatec.system.GeometryPaintedEnvelopCalculator;
import ru.pellatec.system.GeoobjectToolKit;
import ru.pellatec.system.ImmutableRectShell;
import ru.pellatec.view.following.UserLocationFollower;
import ru.pellatec.view.impl.gestures.GesturesHandler;
import ru.pellatec.view.impl.gestures.MapViewGestureDetector;
import ru.pellatec.view.impl.gestures.impl.GesturesProcessorsFactory;
import ru.pellatec.view.impl.pins.PinManager;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.RenderingThread;
import ru.pellatec.view.impl.selection.CustomSelectionDetector;
import ru.pellatec.view.impl.selection.GeometrySelectionDetector;
import ru.pellatec.view.impl.selection.GeoobjectSelector;
import ru.pellatec.view.impl.selection.SelectionDetectingNotificator;
import ru.pellatec.view.impl.selection.SelectionState;
import ru.pellatec.view.marker.MapMarker;
import ru.pellatec.view.viewport.ViewPort;

public class MapView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Computes on-screen envelopes from geometry ids, for selections that carry no envelope of
     * their own.
     */
    private static final GeometryPaintedEnvelopCalculator geometryEnveloper = new GeometryPaintedEnvelopCalculator();
    /**
     * Starts at 0 by 0 and is resized in surfaceChanged; the viewport and gesture handler are
     * built on this same instance, so they see each resize.
     */
    private static final MapData mapData = new MapData(0, 0);
    private static ViewPort viewPort = new ViewPort(mapData);
    private static UserLocationFollower userLocationFollower = new UserLocationFollower(viewPort);
    private static GesturesHandler gesturesHandler = GesturesProcessorsFactory.createGesturesHandler(viewPort, mapData);
    private static RenderingThread renderingThread = RenderControl.getRenderingThread();
    private static SelectionDetectingNotificator selectionsNotificator = new SelectionDetectingNotificator();
    private static GeometrySelectionDetector geometrySelectionDetector = new GeometrySelectionDetector(selectionsNotificator);
    private static CustomSelectionDetector customSelectionDetector = new CustomSelectionDetector(selectionsNotificator);
    private static GeoobjectSelector geoobjectSelector = new GeoobjectSelector(geometrySelectionDetector);
    private static MapMarker marker = new MapMarker();
    private static PinManager organizationsPinManager = new PinManager();
    /**
     * Static, so each new MapView or call to setActivity replaces it, and the last one wins.
     */
    private static Activity activity;
    /**
     * Per instance, but it feeds the shared static gestures handler.
     */
    private final MapViewGestureDetector gesturesDetector;

    private static RouteManager routeManager = new RouteManager();

    /**
     * The last selection passed to setSelection(MapSelection). It starts empty so the first update
     * has a previous selection to compare, and its envelope is redrawn so an old highlight is
     * erased.
     */
    private static MapSelection priviousSelection = new SimpleMapSelection(new long[0]);

    static {
        // The same instances are returned by the getters below, so callers that change the marker,
        // pins or routes change what these renders draw.
        RenderControl.addTopRender(marker);
        RenderControl.addTopRender(organizationsPinManager);
        RenderControl.addTopRender(userLocationFollower);
        RenderControl.addTopRender(new CompassArrowRender());

        RenderControl.addTopRender(routeManager);
        // The layers read the selection from the first render on.
        RenderControl.setSelection(priviousSelection);

        // The detectors were built with this notificator, so the selections they detect reach the
        // pin manager and the marker.
        selectionsNotificator.addListener(organizationsPinManager);
        selectionsNotificator.addListener(marker);
        // The follower shares the viewport with the gesture handler and is told of each gesture.
        gesturesHandler.addListener(userLocationFollower);
    }

    public MapView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException for a context that is not an Activity; null passes
        // the cast and reaches the check below.
        activity = (Activity) context;
        gesturesDetector = GesturesProcessorsFactory.createMapViewGestureDetector(context, gesturesHandler);
        if (context != null) {
            // This registration is what makes the surface call surfaceCreated, surfaceChanged and
            // surfaceDestroyed below.
            getHolder().addCallback(this);
        } else {
            throw new IllegalArgumentException("Context must be an activity subclass");
        }
    }

    /**
     * Null until a MapView is constructed or setActivity is called.
     */
    public static Activity getActivity() {
        return activity;
    }

    public static void setActivity(Activity activity) {
        MapView.activity = activity;
    }

    public static ViewPort getViewPort() {
        return viewPort;
    }

    public static GesturesHandler getGesturesHandler() {
        return gesturesHandler;
    }

    public static SelectionDetectingNotificator getSelectionDetectingNotificator() {
        return selectionsNotificator;
    }

    public static GeometrySelectionDetector getGeometrySelectionDetector() {
        return geometrySelectionDetector;
    }

    public static CustomSelectionDetector getCustomSelectionDetector() {
        return customSelectionDetector;
    }

    public static GeoobjectSelector getGeoobjectSelector() {
        return geoobjectSelector;
    }

    public static UserLocationFollower getUserLocationFollower() {
        return userLocationFollower;
    }

    public static PinManager getOrganizationsPinManager() {
        return organizationsPinManager;
    }

    public static RouteManager getRouteManager() {
        return routeManager;
    }

    public static MapMarker getMarker() {
        return marker;
    }

    /**
     * An empty list becomes a SimpleMapSelection with zero ids, whose isEmpty is true.
     */
    public static void unsetSelection() {
        setSelection(Collections.<Long>emptyList());
    }

    /**
     * Selects every geometry of the selected geoobject, and falls back to the first selected
     * geometry only when that object has none. For example, an object with geometries 5 and 7
     * gives [5, 7], and no object geometries with first geometry 9 gives [9]. When both are
     * missing, the empty collection clears the selection.
     */
    public static void setSelection(SelectionState selectionState) {
        Collection<Long> geometriesOfObject = GeoobjectToolKit.getGeometriesOf(selectionState.getSelectedGeoobject());
        if (geometriesOfObject.isEmpty()) {
            Geometry selectedGeometry = selectionState.getFirstSelectedGeometry();
            if (selectedGeometry != null) {
                List<Long> selection = new ArrayList<Long>(1);
                selection.add(selectedGeometry.getId());
                setSelection(selection);
                return;
            }
        }
        setSelection(geometriesOfObject);
    }

    /**
     * The SimpleMapSelection built here has no envelope, so the redraw computes one from the ids.
     */
    public static void setSelection(Collection<Long> ids) {
        long[] arrayFromCollection = CollectionsToolKit.getArrayFromCollection(ids);
        MapSelection mapSelection = new SimpleMapSelection(arrayFromCollection);
        setSelection(mapSelection);
    }

    /**
     * RenderControl gets the selection first. The redraw happens only while MapActivity is
     * displayed, but priviousSelection is updated either way, so the next call erases the right
     * area.
     */
    public static void setSelection(MapSelection mapSelection) {
        RenderControl.setSelection(mapSelection);
        if (MapActivity.isCurrentlyDisplayed()) {
            ImmutableRectShell view = viewPort.getCurrentView();
            // The current view bounds both envelope calculations and clips their results.
            Rect invalidRect = new Rect(view.left(), view.top(), view.right(), view.bottom());

            RectF newSelectionEnvelope = getGeometriesEnvelope(mapSelection, invalidRect);
            RectF previousSelectionEnvelope = getGeometriesEnvelope(priviousSelection, invalidRect);

            // Clipping to the view limits the redraw to the visible parts of the new highlight and
            // the old one.
            RectF newSelectionIntersection = RectToolkit.getIntersecionOf(newSelectionEnvelope, new RectF(invalidRect));
            RectF previousSelectionIntersection = RectToolkit.getIntersecionOf(previousSelectionEnvelope, new RectF(invalidRect));

            RenderControl.update(newSelectionIntersection, previousSelectionIntersection);
        }
        priviousSelection = mapSelection;
    }

    /**
     * Uses the selection's own envelope when it has one, otherwise computes one from its ids
     * within the view. A SimpleMapSelection always returns a null envelope, so it always takes the
     * second branch.
     */
    private static RectF getGeometriesEnvelope(MapSelection mapSelection, Rect mapScreenRect) {
        if (mapSelection.getEnvelope() != null) {
            return new RectF(mapSelection.getEnvelope());
        } else {
            long[] ids = mapSelection.getSelectedIds();
            List<Long> idsList = CollectionsToolKit.arrayToList(ids);
            return geometryEnveloper.calculateFloatEnvelopeOf(idsList, mapScreenRect);
        }
    }

    public static void setSelection(long geometryId) {
        List<Long> selection = new ArrayList<Long>(1);
        selection.add(geometryId);
        setSelection(selection);
    }

    /**
     * Returns the detector's result, which tells the caller whether the event was handled.
     */
    public boolean onTouch(MotionEvent e) {
        return gesturesDetector.onTouchEvent(e);
    }

    /**
     * Left empty: the surface content comes through RenderControl, which the view is attached to
     * in surfaceCreated.
     */
    @Override
    protected void onDraw(final Canvas canvas) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // RenderControl and mapData get the new size before the viewport recalculates and the full
        // render runs, so both use the new dimensions.
        RenderControl.setMapSize(width, height);
        mapData.setWidth(width);
        mapData.setHeight(height);
        viewPort.onMapSizesChanged();
        RenderControl.fullRender();

        organizationsPinManager.setMapSize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Paired with detachView in surfaceDestroyed.
        RenderControl.attachView(this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        RenderControl.detachView(this);
    }
}
