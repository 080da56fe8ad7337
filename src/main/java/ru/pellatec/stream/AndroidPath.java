/*
 * Android path whose center is the point at half its measured length, so a curved or bent line
 * gets a label point on the line itself.
 */
package ru.pellatec.stream;

import android.graphics.PathMeasure;

/**
 * An android.graphics.Path that also implements Path;
 * its center is the point at the middle of its length
 *
 */
public class AndroidPath extends android.graphics.Path implements Path
{
    private final PathMeasure pathMeasure = new PathMeasure();
    /**
     * Set lazily by the first centerX or centerY call and never recomputed, so segments added
     * afterwards do not move the center.
     */
    private float[] middleXY;

    public AndroidPath() {}

    @Override
    public float centerX()
    {
        if (middleXY == null)
            initializeMiddleXY();

        return middleXY[0];
    }

    private void initializeMiddleXY()
    {
        middleXY = new float[2];

        pathMeasure.setPath(this, false);
        // Half of the total contour length gives the midpoint, e.g. a length of 10 is sampled at
        // 5, and the tangent output is skipped.
        pathMeasure.getPosTan(pathMeasure.getLength() / 2, middleXY, null);
    }

    @Override
    public float centerY()
    {
        if (middleXY == null)
            initializeMiddleXY();

        return middleXY[1];
    }

    @Override
    public android.graphics.Path androidPath()
    {
        return this;
    }
}
