/*
 * Draws text labels for a layer's gathered geometries, and skips the whole layer when its minimum
 * label scale denominator is not above the view height. Each frame it clears the canvas matrix and
 * resizes the placement engine if the canvas size changed. It then hands the engine every label's
 * bounds and draws only the labels whose ids come back as placed. Subclasses choose the text size
 * from the view height.
 */
package ru.pellatec.impl.style.impl;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import ru.pellatec.impl.style.LayerDecoratorPaintingData;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.jni.PlacementApi;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.system.RectCachedList;
import ru.pellatec.system.SetOfLong;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.impl.render.layer.LayersRenderingState;

abstract class AbstractTextLayerDecorator extends AbstractLayerDecorator {

	/**
	 * Read once from the system display metrics, so the three sizes below equal 6, 9 and 12 scaled
	 * pixels.
	 */
	private static final float TEXT_SCALE = Resources.getSystem().getDisplayMetrics().scaledDensity;

	protected static final float SMALL_TEXT_SIZE = TEXT_SCALE * 6.0f;
	protected static final float MEDIUM_TEXT_SIZE = TEXT_SCALE * 9.0f;
	protected static final float HUGE_TEXT_SIZE = TEXT_SCALE * 12.0f;

	protected final PlacementApi placementApi = new PlacementApi();

	private final Paint fontPaint = new Paint();
	{
		fontPaint.setARGB(255, 0, 0, 0);
		fontPaint.setStyle(Paint.Style.FILL);
		fontPaint.setAntiAlias(true);
		fontPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * -1 never matches a real canvas size, so the first render always resizes the placement
	 * engine.
	 */
	private int lastCanvasWidth = -1;
	private int lastCanvasHeight = -1;

	private final Rect reusableBounds = new Rect();
	private final SetOfLong reusablePlacedSet = new SetOfLong();

	@Override
	public float getProtrusionFromGeometryEnvelope(StyledLayer layer, Geometry geometry) {
		return 0;
	}

	@Override
	public Paint.Cap getPaintStrokeCap() {
		return Paint.Cap.BUTT;
	}

	@Override
	public void render(LayerDecoratorPaintingData layerData) {
		final StyledLayer layer = layerData.getLayer();
		final Canvas canvas = layerData.getCanvas();
		final RectCachedList dirtyRects = layerData.getDirtyRects();
		final float viewHeight = layerData.getViewHeight();
		final LayersRenderingState layerRenderingState = layerData.getLayerRenderingState();

		// Labels are drawn only when no denominator is set or viewHeight is below it. For example,
		// a denominator of 5000 with viewHeight 6000 skips drawing but still marks the layer
		// rendered.
		if (layer.getMinScaleLabelDenominator() != null && !(viewHeight < layer.getMinScaleLabelDenominator())) {
			// Текст на слое не будет рисоваться, однако необходимо отметить его как уже обработанный
			layerRenderingState.markAsRendered();
			return;
		}

		gatherGeometries(layer, dirtyRects, layerRenderingState);

		final Matrix canvasMatrix = canvas.getMatrix(); // С целью "всегда" рисовать текст обратно повернутый
		// With the matrix cleared, the world matrix is passed to the label calls explicitly. The
		// saved matrix is restored afterwards, so later drawing sees the canvas unchanged.
		canvas.setMatrix(null);

		final float[] matrix = WorldTransformation.matrix().values();
		// Placement must finish before renderLabels, which checks the reusablePlacedSet filled
		// during placement.
		updatePlacementApi(layer, canvas, matrix);
		renderLabels(viewHeight, layer, canvas, matrix);

		canvas.setMatrix(canvasMatrix);

		layerRenderingState.markAsRendered();
	}

	private void renderLabels(float viewHeight, StyledLayer layer, Canvas canvas, float[] matrix) {
		final float textSize = getCorrectTextSizeBy(viewHeight);
		fontPaint.setTextSize(textSize);
		for (Long geometryInnerId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryInnerId);
			// Labels whose ids the engine did not report as placed are skipped.
			if (reusablePlacedSet.contains(reusableGeometry.getId())) {
				reusableGeometry.drawLabel(canvas, fontPaint, matrix);
			}
		}
	}

	private void updatePlacementApi(StyledLayer layer, Canvas canvas, float[] matrix) {
		updatePlacementApiSize(canvas);
		updatePlacementApiGeometries(layer, canvas, matrix);
	}

	private void updatePlacementApiSize(Canvas canvas) {
		final int width = canvas.getWidth();
		final int height = canvas.getHeight();
		if (width != lastCanvasWidth || height != lastCanvasHeight) {
			placementApi.resize(width, height);
			lastCanvasWidth = width;
			lastCanvasHeight = height;
		}
	}

	private void updatePlacementApiGeometries(StyledLayer layer, Canvas canvas, float[] matrix) {
		// The calls run in this order every frame: open, one place per geometry, placed with
		// reusablePlacedSet, then close.
		placementApi.open();
		for (Long geometryInnerId : geometriesInnerIds) {
			layer.reuse(reusableGeometry, geometryInnerId);
			reusableGeometry.labelBounds(canvas, fontPaint, matrix, reusableBounds);
			placementApi.place(reusableGeometry.getId(), reusableBounds);
		}
		placementApi.placed(reusablePlacedSet);
		placementApi.close();
	}

	/**
	 * Called once per rendered frame. The result becomes fontPaint's text size for every label
	 * drawn in that frame.
	 */
	protected abstract float getCorrectTextSizeBy(float viewHeight);
}
