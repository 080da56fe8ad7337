/*
 * Holds a fixed town id as a named constant.
 */
package ru.pellatec.towns;

public class TownIds {

    public static final long BEOGRAD = 17592196903237L;
}
