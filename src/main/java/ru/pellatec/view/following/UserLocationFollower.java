/*
 * Takes Android location updates, draws the user's position on the map and drives the view port
 * through a UserFollowViewPortModifier. Each fix is converted to EPSG:3395. When snapping is on
 * and a route is set, the distance to the nearest route point decides between pulling the fix onto
 * the route, clearing the next tip, or requesting a new route from the current location. Scroll or
 * fling cancels following, and zoom pauses scaling. Listeners hear about mode changes, the next
 * tip and unreachable positions, and render draws the last stored position.
 */
package ru.pellatec.view.following;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.R;
import ru.pellatec.impl.GeometryToolkit;
import ru.pellatec.impl.NearestPointDeterminationResult;
import ru.pellatec.impl.PointD;
import ru.pellatec.mapactivity.MapState;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.motorcarroute.MotorcarRoute;
import ru.pellatec.motorcarroute.RouteConditions;
import ru.pellatec.motorcarroute.RouteFinder;
import ru.pellatec.motorcarroute.Tip;
import ru.pellatec.motorcarroute.TipRecognizer;
import ru.pellatec.route.Route;
import ru.pellatec.system.Configuration;
import ru.pellatec.system.LocationToolKit;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.EPSGConverter;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.gestures.GesturesHandlerListener;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.RenderControl;
import ru.pellatec.view.impl.render.TopRender;
import ru.pellatec.view.impl.render.ViewTransformation;
import ru.pellatec.view.viewport.ViewPort;

public class UserLocationFollower extends TopRender implements GesturesHandlerListener, LocationListener {

    /**
     * Milliseconds a zoom keeps scaling disabled before UserFollowViewPortModifier restores it.
     */
    private static final int DEFAULT_TIME_BEFORE_REENABLING_SCALE = 3400;
    /**
     * Point marker size in dp when the fix has no bearing; the _ACTIVE sizes, twice as large, are
     * used while isFollowingMode is true.
     */
    private static final float USER_LOCATION_POINT_SIZE_DP = 18;
    private static final float USER_LOCATION_POINT_SIZE_DP_ACTIVE = 36;
    private static final float USER_LOCATION_ARROW_HEIGHT_DP = 20;
    private static final float USER_LOCATION_ARROW_HEIGHT_DP_ACTIVE = 40;
    // Arrow height divided by USER_LOCATION_ARROW_ASPECT_RATIO
    private static final float USER_LOCATION_ARROW_WIDTH_DP = 15.873016F;
    /**
     * Active arrow height 40 divided by the aspect ratio 1.26.
     */
    private static final float USER_LOCATION_ARROW_WIDTH_DP_ACTIVE = 31.746033F;
    private static final float USER_LOCATION_ARROW_ASPECT_RATIO = 1.26f;

    /**
     * Notified in insertion order; a listener added twice is notified twice, because ArrayList
     * allows duplicates.
     */
    private final List<UserLocationFollowerListener> listeners = new ArrayList<UserLocationFollowerListener>();
    private final UserFollowViewPortModifier viewPortModifier;
    /**
     * Copy of the last fix that render draws. It is replaced by the snapped location when the fix
     * lies within the accuracy or magnetic radius of the route, and cleared when there is no
     * active render context.
     */
    private Location drawableLocation;
    /**
     * Last location passed to onLocationChanged, whose latitude and longitude may have been moved
     * onto the route; startFollowing replays it.
     */
    private Location currentBestLocation;
    /**
     * True when drawableLocation was snapped onto the route, so render takes the arrow azimuth
     * from the route manager instead of the fix bearing.
     */
    private boolean isDrawnToRoute;
    /**
     * Last EPSG:3395 x and y; both onLocationChanged and render overwrite it.
     */
    private double[] epsg3395Positions;
    private final ViewPort viewPort;
    /**
     * Set by startFollowing and cleared by cancelFollowMode; in this class it only selects the
     * larger marker sizes in render.
     */
    private boolean isFollowingMode;
    private Paint estimatedAccuracyPaint;
    private boolean snapToRoute;
    private boolean isUserOnRoute;
    /**
     * Segment index from the last snapping check; stays null until snapping has run once.
     */
    private Integer nearestRouteIndex;
    private MotorcarRoute snapRoute;

    /**
     * Compared with the distance from the fix to the route in map units: below 50 the fix snaps,
     * above 150 a new route is requested, and in between the next tip is cleared.
     */
    private static final int FIRST_RING_RADIUS = 50;
    private static final int SECOND_RING_RADIUS = 150;
    /**
     * Lower bound paired with the fix accuracy to decide whether the drawn marker itself moves
     * onto the route.
     */
    private static final int MAGNETIC_RADIUS = 14;

    public UserLocationFollower(ViewPort viewPort) {
        // Animation is allowed, and scaling returns 3400 ms after a zoom.
        this(viewPort, true, DEFAULT_TIME_BEFORE_REENABLING_SCALE);
    }

    public UserLocationFollower(ViewPort viewPort, boolean animationAllowed, long timeBeforeReenablingScaling) {
        this.viewPort = viewPort;
        viewPortModifier = new UserFollowViewPortModifier(animationAllowed, timeBeforeReenablingScaling);
        snapToRoute = false;
        isUserOnRoute = false;

        // Translucent fill for the accuracy circle; alpha 51 of 255 is about 20% opacity.
        estimatedAccuracyPaint = new Paint();
        estimatedAccuracyPaint.setColor(Color.parseColor("#0084d2"));
        estimatedAccuracyPaint.setStyle(Paint.Style.FILL);
        estimatedAccuracyPaint.setAlpha(51);
    }

    public boolean isSnapToRoute() {
        return snapToRoute;
    }

    public void setSnapToRoute(boolean snapToRoute) {
        this.snapToRoute = snapToRoute;
    }

    public MotorcarRoute getSnapRoute() {
        return snapRoute;
    }

    public void setSnapRoute(MotorcarRoute snapRoute) {
        this.snapRoute = snapRoute;
    }

    public void addListener(UserLocationFollowerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UserLocationFollowerListener listener) {
        listeners.remove(listener);
    }

    public Mode getMode() {
        return viewPortModifier.getMode();
    }

    public Location getCurrentBestLocation() {
        return currentBestLocation;
    }

    @Override
    public void render(Canvas canvas, MatrixEx matrix) {
        // Without an active render context the drawn location is dropped, so nothing is drawn
        // until the next location update sets it again.
        if (RenderControl.getActiveContext() == null) {
            this.drawableLocation = null;
        }
        if (drawableLocation != null) {
            // The latitude and longitude are converted to EPSG:3395 and then mapped through the
            // view matrix to screen pixels.
            epsg3395Positions = EPSGConverter.epsg4326To3395(drawableLocation.getLatitude(), drawableLocation.getLongitude());
            float[] mappedPoint = matrix.map((float) epsg3395Positions[0], (float) epsg3395Positions[1]);
            float x = mappedPoint[0];
            float y = mappedPoint[1];
            Resources resources = RenderControl.getResources();
            if (null != resources) {
                Drawable myLocation;
                if (drawableLocation.hasBearing()) {
                    float azimuth;
                    // A route-snapped marker points along the route; otherwise the negated fix
                    // bearing is used.
                    if (isDrawnToRoute) {
                        azimuth = MapView.getRouteManager().getAzimuth();
                    } else {
                        azimuth = -drawableLocation.getBearing();
                    }
                    ViewTransformation.rotateAngle(azimuth, 4);

                    myLocation = resources.getDrawable(R.drawable.gps_arrow);

                    // Sizes are converted from dp to pixels and truncated; at density 2.0 the
                    // arrow is 40 px high and 31 px wide, so halving gives bounds of -15 to 15 by
                    // -20 to 20.
                    int textPointWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isFollowingMode ? USER_LOCATION_ARROW_WIDTH_DP_ACTIVE : USER_LOCATION_ARROW_WIDTH_DP, resources.getDisplayMetrics());
                    int textPointHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isFollowingMode ? USER_LOCATION_ARROW_HEIGHT_DP_ACTIVE : USER_LOCATION_ARROW_HEIGHT_DP, resources.getDisplayMetrics());

                    // Bounds are centred on the origin so the drawable sits on the user point
                    // after canvas.translate.
                    myLocation.setBounds(-textPointWidth / 2, -textPointHeight / 2, textPointWidth / 2, textPointHeight / 2);
                } else {
                    myLocation = resources.getDrawable(R.drawable.gps_point);

                    int userLocationPointSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, isFollowingMode ? USER_LOCATION_POINT_SIZE_DP_ACTIVE : USER_LOCATION_POINT_SIZE_DP, resources.getDisplayMetrics());
                    myLocation.setBounds(-userLocationPointSize / 2, -userLocationPointSize / 2, userLocationPointSize / 2, userLocationPointSize / 2);
                }

                // After this translation the accuracy circle and the marker are drawn around (0,
                // 0).
                canvas.translate(x, y);
                // Accuracy in metres becomes a map distance, then a screen radius through the
                // current matrix.
                float estimatedAccuracy = matrix.mapRadius((float) EPSGConverter.metersToEPSG(drawableLocation.getAccuracy()));
                canvas.drawCircle(0, 0, estimatedAccuracy, estimatedAccuracyPaint);
                // The canvas is rotated by the bearing only when Configuration.followGPS() is
                // false.
                if(drawableLocation.hasBearing() && !Configuration.followGPS()) {
                    canvas.rotate(drawableLocation.getBearing());
                }
                myLocation.draw(canvas);
                // A null matrix resets the canvas to identity, undoing the translate and rotate
                // for later drawing.
                canvas.setMatrix(null);
            }
        }
    }

    /**
     * Finds the closest point on the route polyline with GeometryToolkit and repackages it with
     * its segment index. onLocationChanged passes coordinates with WorldOffset added, and the
     * result uses the same coordinates.
     */
    private NearestLocationDeterminationResult determineNearestLocationOnRoute(MotorcarRoute route, ru.pellatec.system.Location location) {
        NearestPointDeterminationResult nearestPointDeterminationResult = GeometryToolkit.determineNearestPointOnPolyline(route.asPolyline(), location.asPointD());
        NearestLocationDeterminationResult nearestLocationDeterminationResult = new NearestLocationDeterminationResult();
        nearestLocationDeterminationResult.setNearestLocation(pointDAsLocation(nearestPointDeterminationResult.getNearestPoint()));
        nearestLocationDeterminationResult.setNearestSegmentIndex(nearestPointDeterminationResult.getNearestSegmentIndex());
        return nearestLocationDeterminationResult;
    }

    private ru.pellatec.system.Location pointDAsLocation(PointD pointD) {
        return new ru.pellatec.system.Location(pointD.x, pointD.y);
    }

    /**
     * Listeners are told only when the mode really changes, but startFollowing runs on every call
     * and replays the last fix.
     */
    public void followMe() {
        if (viewPortModifier.getMode() != Mode.FOLLOWING) {
            for (UserLocationFollowerListener listener : listeners) {
                listener.onUserFollowingModeTurnedOn();
            }
        }
        viewPortModifier.changeFollowMode(Mode.FOLLOWING);
        startFollowing();
    }

    public boolean isUserOnRoute() {
        return isUserOnRoute;
    }

    public boolean isFollowingMode() {
        return isFollowingMode;
    }

    /**
     * With a known fix, it reruns onLocationChanged so the view port moves at once; otherwise
     * listeners learn that position determination has started.
     */
    private void startFollowing() {
        if (currentBestLocation != null) {
            onLocationChanged(currentBestLocation);
        } else {
            for (UserLocationFollowerListener listener : listeners) {
                listener.onDeterminationOfCurrentUserPositionStarted();
            }
        }
        isFollowingMode = true;
    }

    /**
     * Besides switching to scaling mode, it keeps the screen on through the window flag that
     * cancelFollowMode clears.
     */
    public void followMeWithScaling() {
        if (viewPortModifier.getMode() != Mode.FOLLOWING_AND_SCALING) {
            for (UserLocationFollowerListener listener : listeners) {
                listener.onUserFollowingModeWithScalingTurnedOn();
            }
        }
        Activity activity=MapView.getActivity();
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        viewPortModifier.changeFollowMode(Mode.FOLLOWING_AND_SCALING);
        startFollowing();
    }

    @Override
    public void onFling() {
        // Any fling turns the GPS-rotate preference off before following stops.
        MapState.changeGpsRotatePreference(false);
        cancelFollowMode();
    }


    @Override
    public void onZoomStarted() {
    }

    @Override
    public void onScroll() {
        // A scroll is handled exactly like a fling and ends following.
        onFling();
    }

    @Override
    public void onZoom() {
        // Scaling following becomes plain following for a while, so updates stop resetting the
        // view port height to the scaling strategy's value.
        viewPortModifier.temporaryDisableScaling();
    }

    @Override
    public void onZoomEnded() {
    }

    /**
     * The screen-on flag is cleared even when nothing was being followed; listeners are notified
     * only if the mode was not already NONE.
     */
    public void cancelFollowMode() {
        Activity activity=MapView.getActivity();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (viewPortModifier.getMode() != Mode.NONE) {
            for (UserLocationFollowerListener listener : listeners) {
                listener.onUserFollowingCanceled();
            }
        }
        viewPortModifier.changeFollowMode(Mode.NONE);
        isFollowingMode = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Position without the world offset; the snapping code adds WorldOffset to compare with
        // the route and subtracts it when writing a snapped point back.
        double[] epsgPosition = EPSGConverter.epsg4326To3395(location.getLatitude(), location.getLongitude());
        // The drawn location is a copy, so the snap branch's edits to location reach it only when
        // location is assigned to drawableLocation.
        drawableLocation = new Location(location);
        // Both flags are reset on every fix and set again only by the snap branch.
        isDrawnToRoute = false;
        isUserOnRoute = false;

        if (snapToRoute && snapRoute != null) {
            Integer nearestSegmentIndex;
            // Route geometry is compared in coordinates shifted by WorldOffset.
            ru.pellatec.system.Location currentLocation = new ru.pellatec.system.Location(epsgPosition[0] + WorldOffset.x(), epsgPosition[1] + WorldOffset.y());
            NearestLocationDeterminationResult nearestLocationOnRoute = determineNearestLocationOnRoute(snapRoute, currentLocation);
            ru.pellatec.system.Location nearestLocation = nearestLocationOnRoute.getNearestLocation();
            double distanceToNearestLocation = GeometryToolkit.calculateSegmentLength(currentLocation.asPointD(), nearestLocation.asPointD());
            nearestSegmentIndex = nearestLocationOnRoute.getNearestSegmentIndex();

            // Example: a distance of 200 requests a new route, 30 snaps to the route, and 100 only
            // clears the next tip.
            if(distanceToNearestLocation > SECOND_RING_RADIUS ) {
                //Отключаться от маршрута, сбросить и сделать запрос пересоздания маршрута.
                epsg3395Positions = epsgPosition;
                // The new request keeps the original finish point and starts from the device's
                // current location.
                RouteConditions originalConditions = MapView.getRouteManager().getRouteConditions();
                EndPoint myPositionConditionStart = new EndPoint(EndPoint.SpecifyMethod.MY_LOCATION, null, null, 0L, true, false, null);
                EndPoint startPoint = new EndPoint(myPositionConditionStart);
                EndPoint finishPoint = originalConditions.getFinish();
                RouteConditions routeConditions = new RouteConditions(startPoint, finishPoint);
                RouteFinder routeFinder = new RouteFinder();

                List<Route> foundRoutes = new ArrayList<Route>();
                routeFinder.findRoute(routeConditions, foundRoutes);
                // The current route is kept when the finder returns no routes.
                if (!foundRoutes.isEmpty()) {
                    TipRecognizer tipRecognizer = new TipRecognizer();
                    // Only the first found route is used: its tips are recognized, it becomes the
                    // snap route, the active route and the selection, and the nearest point is
                    // found again on it.
                    MotorcarRoute calculatedRoute = (MotorcarRoute)foundRoutes.get(0);
                    calculatedRoute.setTips(tipRecognizer.recognizeTips(calculatedRoute));
                    this.snapRoute = calculatedRoute;
                    MapView.getRouteManager().setFoundRoutes(foundRoutes);
                    MapView.getRouteManager().setActiveRouteIndex(0);
                    MapView.setSelection(calculatedRoute);
                    NearestLocationDeterminationResult nearestLocationOnRouteNew = determineNearestLocationOnRoute(snapRoute, currentLocation);
                    ru.pellatec.system.Location nearestLocationOnNewRoute = nearestLocationOnRouteNew.getNearestLocation();
                    nearestSegmentIndex = nearestLocationOnRouteNew.getNearestSegmentIndex();
                    // Listeners get the next tip on the new route, measured from the nearest point
                    // on it.
                    actualizeListenersNextTipInfo(nearestSegmentIndex, nearestLocationOnNewRoute, false);
                }
            }else if (distanceToNearestLocation < FIRST_RING_RADIUS) {
                //Прилипнуть к маршруту, скорректировать положение и послать в View
                epsgPosition[0] = nearestLocation.x() - WorldOffset.x();
                epsgPosition[1] = nearestLocation.y() - WorldOffset.y();
                double[] nearestPointPositionOn4326 = EPSGConverter.epsg3395To4326(nearestLocation.x(), nearestLocation.y());
                // The incoming location object itself is moved onto the route, so
                // currentBestLocation ends up snapped as well.
                location.setLatitude(nearestPointPositionOn4326[0]);
                location.setLongitude(nearestPointPositionOn4326[1]);

                // The marker moves onto the route only when the distance is within the larger of
                // accuracy and 14. With accuracy 10, a distance of 12 snaps because the bound is
                // 14, while a distance of 20 keeps the raw fix.
                if((double)Math.max(location.getAccuracy(), MAGNETIC_RADIUS) >= distanceToNearestLocation) {
                    drawableLocation = location;
                    isDrawnToRoute = true;
                }
                actualizeListenersNextTipInfo(nearestSegmentIndex, nearestLocation, false);
                isUserOnRoute = true;
            }else{
                //Больше чем FIRST_RING_RADIUS но меньше чем SECOND_RING_RADIUS
                //Сбросить следующий поворот
                actualizeListenersNextTipInfo(-1, null, true);
            }
            // Recorded after every snapping check; in the reroute case with no routes found it
            // keeps the old route's index.
            nearestRouteIndex = nearestSegmentIndex;
        }
        // Unless the fix was snapped, this is the raw converted position.
        epsg3395Positions = epsgPosition;
        currentBestLocation = location;
        // The cast truncates toward zero, e.g. 4187503.9 becomes 4187503.
        int realXPositionOnMap = (int) epsg3395Positions[0];
        int realYPositionOnMap = (int) epsg3395Positions[1];
        // Only reachable positions move the view port; otherwise listeners hear that the position
        // was not found, unless the mode is NONE.
        if (viewPort.isPositionReachable(realXPositionOnMap, realYPositionOnMap)) {
            viewPortModifier.modifyViewPort(viewPort, realXPositionOnMap, realYPositionOnMap);
        } else if (getMode() != Mode.NONE) {
            notifyThatUserPositionNotFound();
        }
    }

    /**
     * The flag is passed to listeners as their offRoute argument. When it is true, listeners get a
     * null tip and distance 0 and the route is not scanned; only the middle-ring case passes true.
     */
    private void actualizeListenersNextTipInfo(Integer nearestSegmentIndex, ru.pellatec.system.Location nearestLocation, boolean onRoute) {
        Tip nextTip = null;
        double distance = 0.0;
        if(onRoute) {
            actualizeListeners(null, 0.0, onRoute);
            return;
        }
        List<Tip> tips = snapRoute.getTips();
        List<ru.pellatec.system.Location> nodes = snapRoute.getNodes();
        // Tips are scanned in list order and the first one beyond the nearest segment wins; e.g.
        // nearest segment 3 picks the first listed tip at node 4 or later.
        for (Tip tip : tips) {
            if (tip.getNodeIndex() > nearestSegmentIndex) {
                nextTip = tip;

                // Both the nearest point and the tip node are converted from EPSG:3395 to latitude
                // and longitude so LocationToolKit measures between them.
                double[] latLongCurrentPosition = EPSGConverter.epsg3395To4326(nearestLocation.x(), nearestLocation.y());
                Location currentLocation = new Location("");
                currentLocation.setLatitude(latLongCurrentPosition[0]);
                currentLocation.setLongitude(latLongCurrentPosition[1]);

                ru.pellatec.system.Location nodeLocation = nodes.get(tip.getNodeIndex());
                double[] latLongTipPosition = EPSGConverter.epsg3395To4326(nodeLocation.x(), nodeLocation.y());
                Location tipLocation = new Location("");
                tipLocation.setLatitude(latLongTipPosition[0]);
                tipLocation.setLongitude(latLongTipPosition[1]);

                distance = LocationToolKit.distanceBetween(currentLocation, tipLocation);
                break;
            }
        }
        // If no tip lies ahead, listeners get a null tip and distance 0.
        actualizeListeners(nextTip, distance, onRoute);
    }

    private void actualizeListeners(Tip nextTip, double distance, boolean offRoute) {
        for (UserLocationFollowerListener listener : listeners) {
            listener.actualizeNextTip(nextTip, distance, offRoute);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private void notifyThatUserPositionNotFound() {
        for (UserLocationFollowerListener listener : listeners) {
            listener.onCurrentUserPositionNotFound();
        }
    }

    /**
     * Each value is returned by exactly one strategy's getRepresentingMode.
     */
    public enum Mode {
        NONE,
        FOLLOWING,
        FOLLOWING_AND_SCALING
    }

    /**
     * Null until the first snapping check with snapping on and a route set.
     */
    public Integer getNearestRouteIndex() {
        return nearestRouteIndex;
    }

    /**
     * True once any location update has arrived; this class never clears currentBestLocation.
     */
    public boolean isUserLocationAvailable() {
        return currentBestLocation != null;
    }
}
