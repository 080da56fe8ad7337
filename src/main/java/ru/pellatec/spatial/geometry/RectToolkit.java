/*
 * Static helpers for integer Rect and float RectF: validity checks, scaling and moving around the
 * centre, growing, merging and intersecting. Most methods change the passed rect in place; the
 * Rect merge variants convert to RectF, merge there, and round back with set.
 */
package ru.pellatec.spatial.geometry;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A class that is a mirror of java.lang.Math for {@link Rect} and {@link RectF}
 * class. It provides simple algorhithms to manipulate with rectangles.
 */

public class RectToolkit {
    /**
     * Returned by intersection when there is no overlap; it is one shared object, so any change to
     * that result is seen by every later caller.
     */
    public static final Rect EMPTY_RECT = new Rect();

    private RectToolkit() {
        // private constructor to prevent from initialization
    }

    /**
     * Grows each side by half the extra size, rounded; width 100 at scale 1.5 gives a delta of 25
     * per side, and a scale below 1 shrinks the rect.
     */
    public static void scale(final Rect rect, final double scale) {
        final int width = rect.width();
        final int height = rect.height();

        final int deltaWitdh = (int) Math.round((width * scale - width) / 2.0);
        final int deltaHeight = (int) Math.round((height * scale - height) / 2.0);

        rect.set(rect.left - deltaWitdh, rect.top - deltaHeight, rect.right
                + deltaWitdh, rect.bottom + deltaHeight);
    }

    /**
     * Shifts without resizing so the centre lands on (x, y); Rect centres round down, so
     * (0,0,11,11) moved to (10,10) starts from centre 5 and becomes (5,5,16,16).
     */
    public static void moveTo(final Rect rect, final int x, final int y) {
        final int deltaX = x - rect.centerX();
        final int deltaY = y - rect.centerY();

        rect.set(rect.left + deltaX, rect.top + deltaY, rect.right + deltaX,
                rect.bottom + deltaY);
    }

    public static boolean isValid(final Rect rect) {
        return rect != null && rect.width() > 0 && rect.height() > 0;
    }

    public static boolean isNotValid(final RectF rect) {
        return rect == null || rect.width() <= 0 || rect.height() <= 0;
    }

    /**
     * A zero-width or zero-height rect counts as not valid.
     */
    public static boolean isNotValid(final Rect rect) {
        return rect == null || rect.width() <= 0 || rect.height() <= 0;
    }

    public static Rect intersection(final Rect left, final Rect right) {
        if (RectToolkit.isNotValid(left) || RectToolkit.isNotValid(right)) {
            return RectToolkit.EMPTY_RECT;
        }

        if (Rect.intersects(left, right)) {
            // Works on a copy so neither argument is changed.
            final Rect rect = new Rect(left);
            rect.intersect(right);
            return rect;
        } else {
            return RectToolkit.EMPTY_RECT;
        }
    }

    public static RectF expandToInclude(final RectF first, final RectF second) {
        return expandToInculde(first, second, false);
    }

    /**
     * Changes and returns first. Unless forced, an invalid second is ignored and an invalid first
     * is replaced by second; when forced, edges merge even if either rect is empty.
     */
    private static RectF expandToInculde(final RectF first, final RectF second,
                                         boolean forceInclude) {
        if (!forceInclude && isNotValid(second)) {
            return first;
        }
        if (!forceInclude && isNotValid(first)) {
            first.set(second.left, second.top, second.right, second.bottom);
        } else {
            if (second.left < first.left) {
                first.left = second.left;
            }
            if (second.right > first.right) {
                first.right = second.right;
            }
            if (second.top < first.top) {
                first.top = second.top;
            }
            if (second.bottom > first.bottom) {
                first.bottom = second.bottom;
            }
        }
        return first;
    }

    public static void expandBy(Rect rect, int x, int y) {
        // Invalid rects are left unchanged; negative amounts shrink the rect.
        if (isNotValid(rect)) {
            return;
        }

        rect.left = rect.left - x;
        rect.right = rect.right + x;

        rect.top = rect.top - y;
        rect.bottom = rect.bottom + y;
    }

    public static void expandBy(final Rect rect, float x, float y) {
        if (rect == null) {
            return;
        }
        // Casts truncate toward zero: left 10 minus 2.5 becomes 7 and right 20 plus 2.5 becomes
        // 22. Unlike the int overload, only null is skipped.
        rect.left = (int) (rect.left - x);
        rect.right = (int) (rect.right + x);

        rect.top = (int) (rect.top - y);
        rect.bottom = (int) (rect.bottom + y);
    }

    public static void forceExpandToInclude(Rect source,
                                            final RectF second) {
        final RectF first = new RectF(source.left, source.top, source.right,
                source.bottom);
        set(source, expandToInculde(first, second, true));
    }

    public static void expandToInclude(Rect source, final RectF second) {
        final RectF first = new RectF(source.left, source.top, source.right,
                source.bottom);
        set(source, expandToInclude(first, second));
    }

    /**
     * Each edge rounds half up, so 1.5 becomes 2 and -1.5 becomes -1.
     */
    public static void set(Rect source, final RectF expanded) {
        source.set(Math.round(expanded.left), Math.round(expanded.top),
                Math.round(expanded.right), Math.round(expanded.bottom));
    }

    public static void expandToInclude(final Rect first, Rect second) {
        final RectF f = new RectF(first.left, first.top, first.right,
                first.bottom);
        final RectF s = new RectF(second.left, second.top, second.right,
                second.bottom);
        set(first, expandToInclude(f, s));
    }

    public static void expandToInclude(final RectF first, Rect second) {
        final RectF s = new RectF(second.left, second.top, second.right,
                second.bottom);
        expandToInclude(first, s);
    }

    public static boolean isSame(final RectF first, RectF second) {
        // Edges within 0.01 of each other count as the same.
        return Math.abs(first.left - second.left) < 0.01
                && Math.abs(first.top - second.top) < 0.01
                && Math.abs(first.right - second.right) < 0.01
                && Math.abs(first.bottom - second.bottom) < 0.01;
    }

    public static boolean isAtLeastOneSideSmaller(Rect rect1, Rect rect2) {
        return rect1.width() < rect2.width() || rect1.height() < rect2.height();
    }

    /**
     * @return the intersection of two rects, if intersection doesn't exist then
     *         empty rect returned
     */
    public static RectF getIntersecionOf(RectF bounds1, RectF bounds2) {
        // RectF.intersect also shrinks bounds1 in place when they overlap; with no overlap bounds1
        // is unchanged and an empty RectF is returned.
        boolean valid = bounds1.intersect(bounds2);
        if (valid) {
            return new RectF(Math.max(bounds1.left, bounds2.left),
                    Math.max(bounds1.top, bounds2.top),
                    Math.min(bounds1.right, bounds2.right),
                    Math.min(bounds1.bottom, bounds2.bottom));
        }
        return new RectF();
    }
}
