package ru.pellatec.system;

/**
 * Various application constants.
 */
public class Const {
    public static final float GLOBAL_SCALE = 0.57758623F;
}
