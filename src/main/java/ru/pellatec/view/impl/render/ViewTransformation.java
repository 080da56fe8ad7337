/*
 * Holds the static screen rotation used when posting a rendered bitmap. intialize rebuilds the
 * view matrix from the bitmap's center, any buffer margin and the rotate task's current angle. The
 * invert methods map screen coordinates back through the stored inverse. Rotation calls are
 * forwarded to one shared rotate task, whose timer starts when the class loads.
 */
package ru.pellatec.view.impl.render;

public class ViewTransformation {

    private static float centerX;
    private static float centerY;
    private static int translateX;
    private static int translateY;
    private static MatrixEx viewMatrix = new MatrixEx();
    private static MatrixEx inverseViewMatrix = new MatrixEx();
    private static final RotateTask rotateTask = new RotateTask();

    private ViewTransformation() {

    }

    public static void acceptRotateSource(int source) {
        rotateTask.acceptSource(source);
    }

    public static void rotateAngle(float angle, int source) {
        rotateTask.setTarget(angle, source);
    }

    public static void discardRotateSource(int source) {
        rotateTask.discardSource(source);
    }

    public static boolean isAcceptSource(int source) {
        return rotateTask.isAcceptSource(source);
    }

    public static float northAngle() {
        return rotateTask.getTargetAngle();
    }

    /**
     * Adding and then removing the center cancels the pivot, so only the inverse rotation acts on
     * the offset and its length is kept.
     */
    public static float[] invertDistance(float x, float y) {
        float[] point = inverseViewMatrix.map(x + centerX, y + centerY);
        point[0] -= centerX;
        point[1] -= centerY;
        return point;
    }

    /**
     * Отрабатывает поворот экрана
     */
    public static float[] invertPoint(float x, float y) {
        // translateX is negative, so subtracting it shifts the screen point into bitmap
        // coordinates by half the buffer. The rotation is undone there, and the point is shifted
        // back.
        float[] points = inverseViewMatrix.map(x - translateX, y - translateY);
        points[0] += translateX;
        points[1] += translateY;
        return points;
    }

    public static void intialize(RenderedBitmap bitmap) {
        viewMatrix.reset();
        inverseViewMatrix.reset();
        centerX = bitmap.centerX();
        centerY = bitmap.centerY();
        // Buffered bitmaps extend past the screen, so the image is shifted back by half of each
        // buffer; a buffer of 200 gives translateX = -100.
        if (bitmap instanceof BufferedBitmap) {
            final BufferedBitmap buffered = (BufferedBitmap) bitmap;
            translateX = -buffered.bufferX() / 2;
            translateY = -buffered.bufferY() / 2;
        } else {
            translateX = 0;
            translateY = 0;
        }

        // Pre-operations apply in reverse order, so points move to the origin, rotate about the
        // bitmap center, and move back.
        if (rotateTask.getCurrentAngle() != 0) {
            viewMatrix.preTranslate(centerX, centerY);
            viewMatrix.preRotate(rotateTask.getCurrentAngle());
            viewMatrix.preTranslate(-centerX, -centerY);
        }

        // The inverse is taken before the buffer shift is added, so the invert methods apply that
        // shift themselves.
        viewMatrix.invert(inverseViewMatrix);

        // надо смещать, так как рендерились с буфером
        viewMatrix.postTranslate(translateX, translateY);
    }

    public static MatrixEx matrix() {
        return viewMatrix;
    }

}
