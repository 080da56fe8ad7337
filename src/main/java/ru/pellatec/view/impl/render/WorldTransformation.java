/*
 * Keeps one static world matrix and its inverse, which initilize rebuilds together.
 */
package ru.pellatec.view.impl.render;

public class WorldTransformation {

    private static final MatrixEx matrix = new MatrixEx();
    private static final MatrixEx iverseMatrix = new MatrixEx();

    private WorldTransformation() {

    }

    public static MatrixEx matrix() {
        return matrix;
    }

    private static void scale(float scaleX, float scaleY) {
        matrix.preScale(scaleX, scaleY);
    }

    private static void translate(float translateX, float translateY) {
        matrix.preTranslate(translateX, translateY);
    }

    public static MatrixEx inverse() {
        return iverseMatrix;
    }

    public static void initilize(float scaleX, float scaleY, float translateX, float translateY) {
        matrix.reset();
        // Pre-operations give scale times translate, so points are translated first and then
        // scaled. With scale 2 and translate 10, x = 5 maps to (5 + 10) * 2 = 30.
        scale(scaleX, scaleY);
        translate(translateX, translateY);
        // The inverse is refreshed only here, so inverse() matches matrix() only as of the last
        // initilize.
        matrix.invert(iverseMatrix);
    }

    public static float heightToVisibleHeight(float height) {
        return height * 3.5f;
    }


}
