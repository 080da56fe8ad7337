/*
 * Fallback decorator that draws nothing. Its paint and font methods throw
 * UnsupportedOperationException, its render only marks the layer's rendering state as done, and it
 * reports a zero offset and a zero protrusion.
 */
package ru.pellatec.impl.style.impl;

import android.graphics.Paint;

import ru.pellatec.impl.style.LayerDecorator;
import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

public class UnknownDecorator implements LayerDecorator {
    public UnknownDecorator() {}

    /**
     * This method and the three paint and font methods after it always throw, so callers must not
     * ask this decorator for paints or fonts.
     */
    public Paint commonFillPaint(final StyledLayer layer) {
        throw new UnsupportedOperationException();
    }

    public Paint concreteFill(final Paint reusablePaint, final Geometry layerGeometry, final StyledLayer layer) {
        throw new UnsupportedOperationException();
    }

    public Paint commonStrokePaint(final StyledLayer layer) {
        throw new UnsupportedOperationException();
    }

    public Paint concreteStroke(final Paint reusablePaint, final Geometry layerGeometry, final StyledLayer layer) {
        throw new UnsupportedOperationException();
    }

    public void commonFont(final Paint paint, final float sizeMultiplier, final StyledLayer layer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void render(final LayerDecoratorPaintingData data) {
        // Nothing is drawn, but the state is still marked as rendered, the same final step that
        // StoppingsDecorator.render takes.
        final LayersRenderingState layerRenderingState = data.getLayerRenderingState();

        layerRenderingState.markAsRendered();
    }

    @Override
    public Paint.Cap getPaintStrokeCap() {
        return Paint.Cap.BUTT;
    }

    @Override
    public float[] getOffsetFromPointGeometryPosition() {
        // A fresh array is returned on each call, so callers may keep it.
        return new float[] { 0, 0 };
    }

    @Override
    public float getProtrusionFromGeometryEnvelope(final StyledLayer layer, final Geometry reusableGeometryToShare) {
        // Zero because nothing is drawn beyond the geometry envelope.
        return 0;
    }
}
