/*
 * Integer rectangle helpers that change a Rect in place. They can match a target aspect ratio,
 * resize one rect toward another's size with its own ratio kept, or fit and center it in a box.
 * The shape changes go through the Boundable interface, and RectBoundable writes straight into the
 * caller's Rect fields. Ratios are compared as floats with a 0.001 tolerance.
 */
package ru.pellatec.view;

import android.graphics.Rect;

public final class SizeToolkit {
    /**
     * Ratios closer than this count as equal, so 1.3333 and 1.3334 need no fix.
     */
    private static final double MAX_DISTANCE = 0.001;

    private SizeToolkit() {
    }

    public static void fixAspectRatio(Rect rect, int targetWidth, int targetHeight) {
        if (aspectRatioNeedToBeFixed(rect, targetWidth, targetHeight)) {
            fixBoundableAspectRatio(new RectBoundable(rect), targetWidth, targetHeight);
        }
    }

    /**
     * Float division: a 0 by 0 rect gives NaN, so the comparison is false and no fix is reported.
     */
    public static boolean aspectRatioNeedToBeFixed(Rect rect, int targetWidth, int targetHeight) {
        final float rectAspectRatio = (float) rect.width() / rect.height();
        final float targetAspectRatio = (float) targetWidth / targetHeight;
        return Math.abs(rectAspectRatio - targetAspectRatio) > MAX_DISTANCE;
    }

    /**
     * Keeps the longer side and recomputes the other around its center. For example, a 100 by 200
     * rect with target 4 by 3 gets half width (int)(4*200/3/2) = 133, so it becomes 266 wide and
     * 200 high. Truncating the half can lose up to one unit on each side.
     */
    private static void fixBoundableAspectRatio(RectBoundable rect, int targetWidth, int targetHeight) {
        if (rect.getWidth() < rect.getHeight()) {
            final int halfNewWidth = (int) ((float) targetWidth * rect.getHeight() / targetHeight / 2);
            final int centerX = rect.getCenterX();
            rect.setBounds(centerX - halfNewWidth, centerX + halfNewWidth, rect.getMinY(), rect.getMaxY());
        } else {
            final int halfNewHeight = (int) ((float) targetHeight * rect.getWidth() / targetWidth / 2);
            final int centerY = rect.getCenterY();
            rect.setBounds(rect.getMinX(), rect.getMaxX(), centerY - halfNewHeight, centerY + halfNewHeight);
        }
    }

    /**
     * Fixes the ratio, scales the coordinates so the area comes back near the old area, then
     * restores the old center. For example, (0,0)-(100,100) with target 2 by 1 becomes
     * (0,25)-(100,75), with area 5000 and scale sqrt(2). It is then scaled to (0,35)-(141,106) and
     * moved to (-20,15)-(121,86).
     */
    public static void fixAspectRatioWithoutZooming(Rect rect, int targetWidth, int targetHeight) {
        if (aspectRatioNeedToBeFixed(rect, targetWidth, targetHeight)) {
            final RectBoundable rectBoundable = new RectBoundable(rect);
            final int oldArea = rectBoundable.getArea();
            final int oldCenterX = rectBoundable.getCenterX();
            final int oldCenterY = rectBoundable.getCenterY();
            fixBoundableAspectRatio(rectBoundable, targetWidth, targetHeight);
            // abs keeps sqrt from getting a negative ratio when bounds are inverted.
            final double scale = Math.sqrt(Math.abs((float) oldArea / rectBoundable.getArea()));
            // Scaling the coordinates also shifts the rect away from its center, which is why
            // moveTo follows.
            rectBoundable.setBounds((int) (rectBoundable.getMinX() * scale), (int) (rectBoundable.getMaxX() * scale),
                    (int) (rectBoundable.getMinY() * scale), (int) (rectBoundable.getMaxY() * scale));
            rectBoundable.moveTo(oldCenterX, oldCenterY);
        }
    }

    /**
     * Keeps first's width-to-height ratio and its top-left corner. It matches including's width or
     * height, picking the side that makes the result cover including. For example, first 100x50
     * and including 300x120 give deltas -200 and -70, so the width becomes 300 and the height
     * ceil(300/2) = 150. If either delta is exactly zero, no branch applies and the size stays.
     */
    public static void resizeToIncludeWithKeepingAspectRatio(Rect first, Rect including) {
        float aspectRatio = (float) first.width() / first.height();
        int newWidth = first.width();
        int newHeight = first.height();
        int deltaWidth = first.width() - including.width();
        int deltaHeight = first.height() - including.height();
        if (deltaWidth > 0 && deltaHeight > 0) {
            if (deltaWidth < deltaHeight) {
                newWidth = including.width();
                newHeight = (int) Math.ceil(newWidth / aspectRatio);
            } else {
                newHeight = including.height();
                newWidth = (int) Math.ceil(newHeight * aspectRatio);
            }
        } else if (deltaWidth > 0 && deltaHeight < 0) {
            newHeight = including.height();
            newWidth = (int) Math.ceil(newHeight * aspectRatio);
        } else if (deltaWidth < 0 && deltaHeight > 0) {
            newWidth = including.width();
            newHeight = (int) Math.ceil(newWidth / aspectRatio);
        } else if (deltaWidth < 0 && deltaHeight < 0) {
            if (deltaWidth < deltaHeight) {
                newWidth = including.width();
                newHeight = (int) Math.ceil(newWidth / aspectRatio);
            } else {
                newHeight = including.height();
                newWidth = (int) Math.ceil(newHeight * aspectRatio);
            }
        }

        // Only right and bottom move, so the rect grows or shrinks from its top-left corner.
        first.right = first.left + newWidth;
        first.bottom = first.top + newHeight;
    }

    public static void center(Rect rect, int width, int height) {
        center(new RectBoundable(rect), width, height);
    }

    /**
     * Shrinks the bounds to fit the width, then the height, keeping the proportions, and never
     * enlarges them. It then centers the result in a box from 0 to newWidth and 0 to newHeight.
     * For example, 400x200 in a 200x200 box becomes 200x100 and ends at (0,50)-(200,150). Halving
     * makes odd sizes lose one unit.
     */
    public static void center(Boundable bounds, int newWidth, int newHeight) {
        final int halfNewWidth = newWidth / 2;
        final int halfNewHeight = newHeight / 2;

        if (bounds.getWidth() > newWidth) {
            int newImageHeight = (int) ((float) newWidth * bounds.getHeight() / bounds.getWidth());
            bounds.setBounds(bounds.getMinX(), bounds.getMinX() + newWidth, bounds.getMinY(), bounds.getMinY() + newImageHeight);
        }
        if (bounds.getHeight() > newHeight) {
            int newImageWidth = (int) ((float) newHeight * bounds.getWidth() / bounds.getHeight());
            bounds.setBounds(bounds.getMinX(), bounds.getMinX() + newImageWidth, bounds.getMinY(), bounds.getMinY() + newHeight);
        }
        final int imageHalfWidth = bounds.getWidth() / 2;
        final int imageHalfHeight = bounds.getHeight() / 2;
        bounds.setBounds(halfNewWidth - imageHalfWidth, halfNewWidth + imageHalfWidth, halfNewHeight - imageHalfHeight, halfNewHeight
                + imageHalfHeight);
    }

    /**
     * Derives the size, center and area from the four edges; centers use integer division and
     * round toward zero.
     */
    private static abstract class AbstractBoundable implements Boundable {
        public int getWidth() {
            return getMaxX() - getMinX();
        }

        public int getHeight() {
            return getMaxY() - getMinY();
        }

        public int getCenterX() {
            return (getMinX() + getMaxX()) / 2;
        }

        public int getCenterY() {
            return (getMinY() + getMaxY()) / 2;
        }

        public int getArea() {
            return getWidth() * getHeight();
        }

        /**
         * All arguments are computed before setBounds runs, so each edge moves by the same center
         * offset.
         */
        public void moveTo(int newX, int newY) {
            setBounds(getMinX() + newX - getCenterX(), getMaxX() + newX - getCenterX(), getMinY() + newY - getCenterY(), getMaxY() + newY
                    - getCenterY());
        }
    }

    private static interface Boundable {

        int getWidth();

        int getHeight();

        int getCenterX();

        int getCenterY();

        int getArea();

        int getMaxY();

        void moveTo(int newX, int newY);

        /**
         * The argument order is left, right, top, bottom, which differs from Rect's constructor
         * order.
         */
        void setBounds(int left, int right, int top, int bottom);

        int getMaxX();

        int getMinY();

        int getMinX();
    }

    /**
     * Adapts a Rect; every setBounds writes directly into the wrapped Rect's fields.
     */
    public static class RectBoundable extends AbstractBoundable implements Boundable {
        private final Rect rect;

        public RectBoundable(Rect rect) {
            this.rect = rect;
        }

        public void setBounds(int left, int right, int top, int bottom) {
            rect.left = left;
            rect.right = right;
            rect.top = top;
            rect.bottom = bottom;
        }

        public int getMaxY() {
            return rect.bottom;
        }

        public int getMinY() {
            return rect.top;
        }

        public int getMaxX() {
            return rect.right;
        }

        public int getMinX() {
            return rect.left;
        }
    }

}
