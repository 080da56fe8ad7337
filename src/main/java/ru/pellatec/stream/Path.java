/*
 * Drawable geometry with a center point for placing labels, and a view of it as an Android path.
 */
package ru.pellatec.stream;

public interface Path
{
    float centerX();
    float centerY();
    android.graphics.Path androidPath();
}
