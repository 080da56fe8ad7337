/*
 * Finds the map geometry that lies under a small selection rectangle by drawing candidate
 * geometries one at a time into a 1x1 off-screen bitmap and checking whether that pixel gets
 * painted. The canvas is scaled and flipped so that the whole selection envelope lands on that
 * single pixel. Layers are tried in the configured z-order, and layers with the pinned decorator
 * are held back until every other layer has been tried. Each candidate is loaded into a reusable
 * Geometry, so the returned object is overwritten by the next search that uses the same instance.
 */
package ru.pellatec.view.impl.selection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.style.LayerDecorator;
import ru.pellatec.impl.style.LayerDecoratorsPool;
import ru.pellatec.impl.style.StyledLayer;
import ru.pellatec.impl.style.impl.PinnedLayerDecorator;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.stream.AndroidPath;
import ru.pellatec.stream.Path;
import ru.pellatec.stream.PointPath;
import ru.pellatec.system.Configuration;
import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.render.WorldTransformation;

public class ClickableGeometryFinder {
	private final Geometry reusableGeometry = new Geometry();
	
	/**
	 * The envelope is shrunk onto this single pixel, so any paint that falls inside the envelope
	 * marks it.
	 */
	private final Bitmap lookup = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
	private final Canvas canvas;
	private final Paint androidPathPaint = new Paint();
	/**
	 * Built in the constructor as a copy of androidPathPaint, so it keeps the red colour, no
	 * anti-aliasing and the default FILL style; drawPath changes only androidPathPaint.
	 */
	private final Paint pointPathPaint;
	
	public ClickableGeometryFinder() {
		androidPathPaint.setAntiAlias(false);
		androidPathPaint.setColor(Color.RED);
		
		pointPathPaint = new Paint(androidPathPaint);

		canvas = new Canvas(lookup);
	}
	
	/**
	 * Note, generated geometry was refreshed with every find.
	 * @return <code>null</code> or some geometry
	 */
	public Geometry find(Rect selectionEnvelope) {
		// Uses the shared reusableGeometry, so the geometry returned by one call is overwritten by
		// the next call.
		return find(selectionEnvelope, reusableGeometry);
	}
	
	/**
	 * @return <code>null</code> or some geometry, and reuse geometry parameter entity
	 */
	public Geometry find(Rect selectionEnvelope, Geometry recyclableGeometry) {
		// clearing selected bitmap
		lookup.eraseColor(0);
		
		// Maps the envelope width onto one pixel; for example, an envelope 10 units wide gives a
		// scale of 0.1.
		float widthScale = (float)lookup.getWidth() / selectionEnvelope.width();
		float heigthScale = (float)lookup.getHeight() / selectionEnvelope.height();

		// scale and translate concatenate onto the current matrix, so it must be reset here or the
		// transforms from earlier searches would pile up.
		canvas.setMatrix(null);
		// Together with the translate below, a point (x, y) becomes ((x - left) * sx, -(y -
		// bottom) * sy); with envelope left 100, top 200, right 110, bottom 210, the point (105,
		// 205) maps to (0.5, 0.5), the bitmap's pixel.
		canvas.scale(widthScale, -heigthScale);
		canvas.translate(-selectionEnvelope.left, -selectionEnvelope.bottom);
		
		// The first hit returns at once, so this order decides which of several overlapping
		// geometries is picked.
		List<StyledLayer> styles = Configuration.getMap().getSortedByZOrderAllLayerStyles();
		
		// Pinned layers are tested only after all other layers, and they skip the generalization
		// check in shouldDisplay; they only need to be selectable.
		List<StyledLayer> pinneds = new ArrayList<StyledLayer>();
		
		for (StyledLayer layer : styles) {
			if (layer.getDecorator() == PinnedLayerDecorator.class) {
				pinneds.add(layer);
			} else {
				if (shouldDisplay(layer)) {
					Geometry geometry = findRequiredGeometry(selectionEnvelope, recyclableGeometry, layer);
					if (geometry != null) {
						return geometry;
					}
				}
			}
		}

		for (StyledLayer layer : pinneds) {
			if (layer.isSelectable()) {
				Geometry geometry = findRequiredGeometry(selectionEnvelope, recyclableGeometry, layer);
				if (geometry != null) {
					return geometry;
				}
			}
		}
		
		// No candidate painted the pixel.
		return null;
	}

	private Geometry findRequiredGeometry(Rect selectionEnvelope, Geometry recyclableGeometry, StyledLayer layer) {
		// Each id is loaded into recyclableGeometry in turn, so after a miss it still holds the
		// last candidate that was drawn.
		List<Long> geometries = layer.query(selectionEnvelope);
		// One decorator is borrowed per layer and handed back on both exits: on a hit, and after
		// the loop.
		LayerDecorator decorator = LayerDecoratorsPool.borrowDecorator(layer.getDecorator());
		for (long id : geometries) {
			layer.reuse(recyclableGeometry, id);
			
			draw(recyclableGeometry, layer, decorator);

			// if center pixel is painted
			if (lookup.getPixel(lookup.getWidth() / 2, lookup.getHeight() / 2) != Color.TRANSPARENT) {
				LayerDecoratorsPool.returnDecorator(decorator);
				return recyclableGeometry;
			}
		}
		LayerDecoratorsPool.returnDecorator(decorator);
		return null;
	}

	private void draw(Geometry geometry, StyledLayer layer, LayerDecorator decorator) {
		// A geometry without a path draws nothing, leaves the pixel clear and is passed over.
		Path path = geometry.getPath();

		if (path == null) {
			return;
		}

		// Used as the stroke width for paths and as the half-side of the square drawn for points.
		float protrusion = decorator.getProtrusionFromGeometryEnvelope(layer, geometry);

		if (path instanceof AndroidPath)
		{
			drawPath(geometry, decorator, protrusion);
		}
		else if (path instanceof PointPath)
		{
			drawPointPath(path, decorator, protrusion);
		}
		else
		{
			// Paths of any other type are only logged and never drawn, so they can never be hit.
			Log.e("4geo", getClass() +
					": an instance of an unknown subclass of Path is received");
		}
	}
	
	/**
	 * A FILL style ignores the stroke width, so protrusion widens only stroked geometries.
	 */
	private void drawPath(Geometry geometry, LayerDecorator decorator, float protrusion) {
		// type 2 geometries are drawn as lines
		if(geometry.getType() == 2) {
			androidPathPaint.setStyle(Paint.Style.STROKE);
		} else {
			androidPathPaint.setStyle(Paint.Style.FILL);
		}
		
		// The cap comes from the decorator, so line ends are hit-tested with the same cap that
		// rendering uses.
		androidPathPaint.setStrokeCap(decorator.getPaintStrokeCap());
		androidPathPaint.setStrokeWidth(protrusion);
		
		geometry.draw(canvas, androidPathPaint);
	}
	
	/**
	 * Draws a square with side 2 * protrusion around the shifted point; for center (50, 50),
	 * protrusion 4 and offset (0, -6), it covers x 46..54 and y 40..48.
	 */
	private void drawPointPath(Path path, LayerDecorator decorator, float protrusion) {
		PointPath pointPath = (PointPath)path;
		
		float[] offset = decorator.getOffsetFromPointGeometryPosition();

			canvas.drawRect(
				pointPath.centerX() - protrusion + offset[0],
				pointPath.centerY() - protrusion + offset[1],				
				pointPath.centerX() + protrusion + offset[0],
				pointPath.centerY() + protrusion + offset[1],
				pointPathPaint);
	}
	
	/**
	 * Layers that are generalized at the current visible viewport height are skipped, just as they
	 * are skipped when rendering.
	 */
	private boolean shouldDisplay(StyledLayer layer) {
		final float height = WorldTransformation.heightToVisibleHeight(MapView.getViewPort().getHeight());
		final boolean generailize = layer.isGenerilize(height);

		return layer.isSelectable() && !generailize;
	}
}
