/*
 * Holds a found public-transport journey as an ordered list of walk, transfer and transport parts,
 * with start and finish end points, and presents it to the map as a route. Time and station places
 * are gathered over the parts. The envelope is the parts' union widened by a screen margin in
 * world units. Drawing renders each part, then the end points.
 */
package ru.pellatec.publicroute.answer;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.pellatec.Mobile4geo;
import ru.pellatec.motorcarroute.EndPoint;
import ru.pellatec.route.Route;
import ru.pellatec.system.RouteDrawToolkit;
import ru.pellatec.system.WorldOffset;
import ru.pellatec.view.impl.render.MatrixEx;
import ru.pellatec.view.impl.render.WorldTransformation;

public class RoutingAnswer extends Route {

    private EndPoint start;
    private EndPoint finish;
    private List<RoutingAnswerAbstractPath> paths;
    private RouteDrawToolkit routeDrawToolkit;

    /**
     * Shared read-only empty list, so an answer built without parts has none, and any attempt to
     * add one throws.
     */
    private static final List<RoutingAnswerAbstractPath> EXMPTY_PATHS = Collections
            .unmodifiableList(new ArrayList<RoutingAnswerAbstractPath>());

    public RoutingAnswer() {
        paths = EXMPTY_PATHS;
        routeDrawToolkit = new RouteDrawToolkit();
    }

    public RoutingAnswer(List<RoutingAnswerAbstractPath> paths) {
        // Wraps the caller's list in a read-only view; callers of getPaths cannot change it, but
        // later changes to the passed list still show through.
        this.paths = Collections.unmodifiableList(paths);
        routeDrawToolkit = new RouteDrawToolkit();
    }

    public long getTimeInSec() {
        long timeInSec = 0L;
        for (RoutingAnswerAbstractPath path : paths) {
            timeInSec += path.getTimeInSec();
        }

        return timeInSec;
    }

    public List<RoutingAnswerAbstractPath> getPaths() {
        return paths;
    }

    /**
     * Returns the distinct station place ids of all parts; walk parts add only their non-null
     * ends, which the builder leaves null at the journey's start and finish.
     */
    public Set<Long> getStationPlaces() {
        Set<Long> result = new HashSet<Long>();
        for (RoutingAnswerAbstractPath path : paths) {
            if (path instanceof RoutingAnswerWalkPath) {
                RoutingAnswerWalkPath walkPath = (RoutingAnswerWalkPath) path;
                if (walkPath.getFromStationPlace() != null) {
                    result.add(walkPath.getFromStationPlace());
                }
                if (walkPath.getToStationPlace() != null) {
                    result.add(walkPath.getToStationPlace());
                }
            } else if (path instanceof RoutingAnswerTransferPath) {
                RoutingAnswerTransferPath transferPath = (RoutingAnswerTransferPath) path;
                result.add(transferPath.getStationPlaceId());
            } else if (path instanceof RoutingAnswerTransportPath) {
                RoutingAnswerTransportPath transportPath = (RoutingAnswerTransportPath) path;
                result.add(transportPath.getStationPlaceStart());
                result.add(transportPath.getStationPlaceFinish());
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return true;
    }

    @Override
    public String getName() {
        return "ru.pellatec.impl.style.impl.FoundRoutesDecorator.FOUND_ROUTE_ON_MAP_SELECTION";
    }

    @Override
    public long[] getSelectedIds() {
        return new long[] {};
    }

    @Override
    public Rect getEnvelope() {
        // Starts as null so the first part that has an envelope becomes the base, and later ones
        // are merged into it with union; parts without an envelope are skipped.
        Rect envelope = null;
        for (RoutingAnswerAbstractPath path : paths) {
            if (path.getEnvelope() == null) {
                continue;
            }
            if (envelope == null) {
                envelope = path.getEnvelope();
            } else {
                envelope.union(path.getEnvelope());
            }
        }

        final Resources resources = Mobile4geo.getAppContext().getResources();
        final int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources
                .getDisplayMetrics());
        final int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, resources
                .getDisplayMetrics());
        // Maps a 20dp by 32dp pixel rectangle through the inverse world transform, so its width
        // and height give the margin in world units at the current zoom.
        final MatrixEx inverted = WorldTransformation.inverse();
        final RectF pxRectF = new RectF(0, 0, leftPadding, topPadding);
        inverted.mapRect(pxRectF);

        // If no path had an envelope, there is nothing to pad and null is returned.
        if (envelope == null) {
            return null;
        }
        // Widens the box by the vertical margin at top and bottom and by the horizontal margin at
        // the sides, truncating to int.
        envelope.top = (int) (envelope.top - pxRectF.height());
        envelope.bottom = (int) (envelope.bottom + pxRectF.height());
        envelope.left = (int) (envelope.left - pxRectF.width());
        envelope.right = (int) (envelope.right + pxRectF.width());

        // Shifts the box from absolute world coordinates by subtracting the current world offset.
        envelope.offset(-WorldOffset.x(), -WorldOffset.y());
        return envelope;
    }

    @Override
    public RectF getFloatEnvelope() {
        return new RectF(getEnvelope());
    }

    @Override
    public void draw(Canvas canvas, MatrixEx viewTransform) {
        // Clears the canvas matrix so parts draw with the passed view transform alone, then
        // restores the saved matrix once parts and end points are done.
        final Matrix savedMatrix = canvas.getMatrix();
        canvas.setMatrix(null);
        for (RoutingAnswerAbstractPath path : paths) {
            path.draw(canvas, viewTransform);
        }

        // End points are drawn after every part so their markers sit above the lines.
        routeDrawToolkit.renderEndPoints(start, finish, canvas, viewTransform);
        canvas.setMatrix(savedMatrix);
    }

    @Override
    public EndPoint getStart() {
        return start;
    }

    public void setStart(EndPoint start) {
        this.start = start;
    }

    @Override
    public EndPoint getFinish() {
        return finish;
    }

    public void setFinish(EndPoint finish) {
        this.finish = finish;
    }

    @Override
    public Object getExtra() {
        return this;
    }

}
