/*
 * Stores a single point and draws it as a circle of radius 1 around that point. Its center is the
 * point itself.
 */
package ru.pellatec.stream;

/**
 * Micro decorator for point storage
 *
 */
public class PointPath implements Path
{
    private final float x;
    private final float y;

    /**
     * Built on the first androidPath call and reused by later calls.
     */
    private android.graphics.Path androidPath;

    public PointPath(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public android.graphics.Path androidPath()
    {
        if (androidPath == null)
        {
            androidPath = new AndroidPath();
            // A point has no extent, so a small circle gives the renderer something visible to
            // draw.
            androidPath.addCircle(x, y, 1, android.graphics.Path.Direction.CCW);
        }
        return androidPath;
    }

    @Override
    public float centerX()
    {
        return x;
    }

    @Override
    public float centerY()
    {
        return y;
    }
}
