/*
 * Base for the parts of a routing answer. It stores a part's duration, gives each part its own
 * route draw toolkit, and requires subclasses to supply their map envelope and drawing. It also
 * formats a short route-number label for a transport part.
 */
package ru.pellatec.publicroute.answer;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.impl.AbstractArrayAdapterPathElement;
import ru.pellatec.impl.database.DatabaseHelper;
import ru.pellatec.impl.queries.RouteNameQuery;
import ru.pellatec.system.RouteDrawToolkit;
import ru.pellatec.view.impl.render.MatrixEx;

public abstract class RoutingAnswerAbstractPath extends AbstractArrayAdapterPathElement {
    private long timeInSec;
    protected RouteDrawToolkit routeDrawToolkit;
    /**
     * Limits that label to three names.
     */
    private final int ROUTE_COUNT_TO_SHOW = 3;
    private final String ROUTE_NUMBERS_SEPARATOR = ", ";

    public RoutingAnswerAbstractPath(long timeInSec) {
        this.timeInSec = timeInSec;
        routeDrawToolkit = new RouteDrawToolkit();
    }

    public long getTimeInSec() {
        return timeInSec;
    }

    /**
     * Looks up every route name of the part, collapses duplicates in a HashSet and joins at most
     * three with ", " in the set's iteration order; for example, five distinct names give three,
     * and two give both.
     */
    public String createTransportPartRepresentation(RoutingAnswerTransportPath transportPath) {
        List<RouteByType> routesByType = transportPath.getRoutes();

        // Collect all routes in one collection
        Set<String> allRoutesStringSet = new HashSet<String>();
        for (RouteByType routeByType : routesByType) {
            for (Long routeId : routeByType.getRoutes()) {
                String busNumber = DatabaseHelper.executeOne(new RouteNameQuery(routeId));
                allRoutesStringSet.add(busNumber);
            }
        }

        // Create number of visible routes
        Object[] routesArray = allRoutesStringSet.toArray();
        int routesToShow = (routesArray.length <= ROUTE_COUNT_TO_SHOW) ? routesArray.length : ROUTE_COUNT_TO_SHOW;

        // Create string representation of transport part
        return StringUtils.join(allRoutesStringSet.toArray(), ROUTE_NUMBERS_SEPARATOR, 0, routesToShow);
    }

    public abstract Rect getEnvelope();

    public abstract void draw(Canvas canvas, MatrixEx viewTransform);
}
