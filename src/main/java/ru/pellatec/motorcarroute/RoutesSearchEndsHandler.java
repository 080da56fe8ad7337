package ru.pellatec.motorcarroute;

import java.util.List;

import ru.pellatec.route.Route;

/**
 * Этот обработчик вызывается по окончании поиска маршрутов.
 */
public abstract class RoutesSearchEndsHandler {
    /**
     * Receives the routes found when a route search ends.
     */
    public abstract void handle(List<Route> routes);
}
