/*
 * Vertical direction of a gesture: UP when its Y decreased.
 */
package ru.pellatec.impl.mapobjectinfocard;

/**
 * Направление движения.
 */
public enum DirectionOfMovement {
    UP,
    DOWN
}
