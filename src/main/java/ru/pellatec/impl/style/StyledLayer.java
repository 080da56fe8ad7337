/*
 * Holds one layer's style as read by StyleHandler (scale limits, colors, opacities, widths,
 * z-order, selectability, decorator class) and forwards geometry loading and spatial queries to a
 * LayerGeometriesManager. The manager is created by setLayerId, and setGeometryLayer must come
 * after that call, because a later setLayerId replaces the manager and drops the attached layer.
 * Identity is the unique id alone.
 */
package ru.pellatec.impl.style;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

import ru.pellatec.impl.style.impl.DefaultDecorator;
import ru.pellatec.spatial.geometry.Geometry;
import ru.pellatec.spatial.geometry.GeometryLayer;

/**
 * Стиль слоя.
 */
public class StyledLayer {
	/**
	 * V2 for ids listed in StyledLayersInfo, V1 otherwise; null until setLayerId runs, so the
	 * delegate methods below throw NullPointerException before then.
	 */
	private LayerGeometriesManager geometriesManager;

	private Integer minScaleDenominator = null;
	private Integer maxScaleDenominator = null;
	private Integer minScaleLabelDenominator = null;
	private int layerId = -1;
	private int zOrder = 0;
	private boolean selectable = false;
	private boolean glyph = false;
	/**
	 * Used unless a VendorOption sets another class.
	 */
	private Class<? extends LayerDecorator> decorator = DefaultDecorator.class;
	
	private int fillColor = 0;
	private int strokeColor = 0;
	
	/**
	 * Zero until a color setter or an explicit opacity sets it, so a layer with neither keeps
	 * opacity 0.
	 */
	private float fillOpacity = 0;
	private float strokeOpacity = 0;

	private Integer fillWidth = null;
	private Integer strokeWidth = null;
	
	private final int uniqueId;

	public StyledLayer(final int uniqeId) {
		this.uniqueId = uniqeId;
	}

    //= Delegate methods to the LayerGeometriesManager
    public void reuse(Geometry geometry, long id) {
        geometriesManager.reuse(geometry, id);
    }

    public long getGeometryIdBy(long geometryLayerId) {
        return geometriesManager.getGeometryIdBy(geometryLayerId);
    }

    public long getInnerGeometryIdBy(long geometryId) {
        return geometriesManager.getInnerGeometryIdBy(geometryId);
    }

    public List<Long> query(Rect rect) {
        return geometriesManager.query(rect);
    }

    public List<Long> query(RectF rectF) {
        return geometriesManager.query(rectF);
    }

    public final int getUniqueId() {
		return uniqueId;
	}

	public final Integer getMinScaleLabelDenominator() {
		return minScaleLabelDenominator;
	}

	public final Integer getMinScaleDenominator() {
		return minScaleDenominator;
	}

	public final Integer getMaxScaleDenominator() {
		return maxScaleDenominator;
	}

	public final int getFillColor() {
		return fillColor;
	}

	public final int getStrokeColor() {
		return strokeColor;
	}

	public final int getLayerId() {
		return layerId;
	}

	public final boolean isSelectable() {
		return selectable;
	}

	public final boolean isGlyph() {
		return glyph;
	}

	public final Class<? extends LayerDecorator> getDecorator() {
		return decorator;
	}

	public final int getZOrder() {
		return zOrder;
	}

	public final float getFillOpacity() {
		return fillOpacity;
	}

	public final float getStrokeOpacity() {
		return strokeOpacity;
	}
	
	public final Integer getFillWidth() {
		return fillWidth;
	}

	public final Integer getStrokeWidth() {
		return strokeWidth;
	}
	
	/**
	 * True when scale is below maxScaleDenominator or above minScaleDenominator; a null bound
	 * never triggers. With min 50000 and max 1000: 500 gives true, 20000 false, 60000 true.
	 */
	public final boolean isGenerilize(final float scale) {
		return isMaxGenerilize(scale) || isMinGenerilize(scale);
	}
	
	@Override
	public final int hashCode() {
		// Equality and hash use only the unique id, so two layers with identical styles but
		// different ids are unequal.
		return uniqueId;
	}
	
	@Override
	public final boolean equals(final Object object) {
		if (object instanceof StyledLayer)
			return ((StyledLayer) object).uniqueId == uniqueId;
		return false;
	}

	/**
	 * Null means this bound is skipped by isGenerilize.
	 */
	final void setMinScaleDenominator(final Integer minScaleDenominator) {
		this.minScaleDenominator = minScaleDenominator;
	}

	final void setMaxScaleDenominator(final Integer maxScaleDenominator) {
		this.maxScaleDenominator = maxScaleDenominator;
	}

	final void setMinScaleLabelDenominator(final int minScaleLabelDenominator) {
		this.minScaleLabelDenominator = minScaleLabelDenominator;
	}
	
	final void setFillColor(final int fillColor) {
		this.fillColor = fillColor;
		// Setting a color makes it fully opaque, overriding any opacity set earlier.
		fillOpacity = 1;
	}

	final void setStrokeColor(final int strokeColor) {
		this.strokeColor = strokeColor;
		strokeOpacity = 1;
	}

	final void setLayerId(final int layerId) {
		this.layerId = layerId;
        long l = layerId;
        if (StyledLayersInfo.shouldUserNewGeometriesModelFor(l)) {
            geometriesManager = new LayerGeometriesManagerV2(l);
        } else {
            geometriesManager = new LayerGeometriesManagerV1(l);
        }
	}

	final void setZOrder(final int zOrder) {
		this.zOrder = zOrder;
	}

	final void setSelectable(final boolean selectable) {
		this.selectable = selectable;
	}

	final void setGlyph(final boolean glyph) {
		this.glyph = glyph;
	}

	final void setDecorator(final Class<? extends LayerDecorator> decorator) {
		this.decorator = decorator;
	}

	final void setFillOpacity(final float fillOpacity) {
		this.fillOpacity = fillOpacity;
	}

	final void setStrokeOpacity(final float strokeOpacity) {
		this.strokeOpacity = strokeOpacity;
	}
	
	final void setFillWidth(final Integer width) {
		this.fillWidth = width;
	}
	
	final void setStrokeWidth(final Integer width) {
		this.strokeWidth = width;
	}

	private final boolean isMaxGenerilize(final float scale) {
		return getMaxScaleDenominator() != null
				&& scale < getMaxScaleDenominator();
	}

	private final boolean isMinGenerilize(final float scale) {
		return getMinScaleDenominator() != null
				&& scale > getMinScaleDenominator();
	}

	public void setGeometryLayer(GeometryLayer geometryLayer) {
        // Only V1 uses a GeometryLayer; for V2, or before setLayerId, the call has no effect.
        if (geometriesManager instanceof LayerGeometriesManagerV1) {
			((LayerGeometriesManagerV1)geometriesManager).setGeometryLayer(geometryLayer);
        }
    }
}
