/*
 * Defines one mutable public string constant naming the route-finding task action.
 */
package ru.pellatec;

public class Actions extends Object {
    public static String RUN_FIND_ROUTE_ASYNC_TASK = "ru.pellatec.Actions.RUN_FIND_ROUTE_ASYNC_TASK";
}
