/*
 * Android Matrix with convenience mapping methods. The point overloads allocate new arrays and
 * results on every call. The Rect and RectF overloads reuse one internal RectF and return it, so
 * each result is valid only until the next rect mapping on the same instance. values() fills and
 * returns a shared array in the same way.
 */
package ru.pellatec.view.impl.render;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import ru.pellatec.impl.PointD;

public class MatrixEx extends Matrix {
    // cache it in mapper
    private float[] values;
    private float[] point;
    private RectF rectF;

    public MatrixEx() {
        super();
        initialization();
    }

    public MatrixEx(Matrix matrix) {
        super(matrix);
        initialization();
    }

    private void initialization() {
        this.values = new float[9];
        this.point = new float[2];
        this.rectF = new RectF();
    }

    public float[] values() {
        this.getValues(values);
        return values;
    }

    public float[] map(float x, float y) {
        float[] mapped = new float[] { x, y };

        this.mapPoints(mapped);

        return mapped;
    }

    public PointF map(PointF pointF) {
        float[] point = new float[] { pointF.x, pointF.y };

        this.mapPoints(point);

        return new PointF(point[0], point[1]);
    }

    /**
     * Double coordinates are narrowed to float before mapping, so precision beyond float is lost.
     */
    public PointD map(PointD pointD) {
        float[] point = new float[] { (float) pointD.x, (float) pointD.y };

        this.mapPoints(point);

        return new PointD(point[0], point[1]);
    }

    public RectF map(Rect rect) {
        rectF.set(rect);
        super.mapRect(rectF);

        return rectF;
    }

    public RectF map(RectF rect) {
        rectF.set(rect);
        super.mapRect(rectF);

        return rectF;
    }

    /**
     * After copying the matrix, this instance shares src's cache arrays and rect, so mappings on
     * either instance overwrite the results of the other.
     */
    public void set(MatrixEx src) {
        super.set(src);

        this.values = src.values;
        this.point = src.point;
        this.rectF = src.rectF;
    }
}
