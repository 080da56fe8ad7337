/*
 * Turns a four-column row of minimum X, minimum Y, maximum X and maximum Y into an android Rect.
 * Subclasses supply only the SQL and the arguments.
 */
package ru.pellatec.impl.queries;

import android.graphics.Rect;

import ru.pellatec.impl.database.CoerceSupport;
import ru.pellatec.jni.CommonCursor;

abstract class RectCoerceSupport implements CoerceSupport<Rect> {
    private static final int V_MINX = 0;
    private static final int V_MINY = 1;
    private static final int V_MAXX = 2;
    private static final int V_MAXY = 3;

    @Override
    public final Rect coerce(CommonCursor cursor) {
        // Minimum Y becomes top and maximum Y becomes bottom, following the argument order of the
        // Rect constructor.
        final int left = cursor.getInt(V_MINX);
        final int top = cursor.getInt(V_MINY);
        final int right = cursor.getInt(V_MAXX);
        final int bottom = cursor.getInt(V_MAXY);
        return new Rect(left, top, right, bottom);
    }
}
