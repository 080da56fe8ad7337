/*
 * Views one slot of a GeometryLayer's parallel arrays: reuse points the object at a layer and
 * index, and every setter and getter reads or writes that slot directly. Getters go through
 * getSpatialData, which on first use asks SpatialDataBuilder to fill the slot from the stored
 * offset and size and then clears the offset. Because the view holds no data of its own, one
 * instance can be rebound to many slots in turn.
 */
package ru.pellatec.spatial.geometry;

import ru.pellatec.stream.Path;

public class BinGeometry extends AbstractGeometry {

	private GeometryLayer geometryLayer;
	private int index;
	private final BinSpatialData spatialDataImpl = new BinSpatialData();

	/**
	 * Copies share the layer and index, so both read and write the same slot.
	 */
	public BinGeometry(final BinGeometry other) {
		geometryLayer = other.geometryLayer;
		index = other.index;
	}

	BinGeometry() {

	}

	/**
	 * Rebinding needs no reset: all data lives in the layer, and the inner spatial view reads the
	 * current layer and index.
	 */
	void reuse(final GeometryLayer geometryLayer, final int index) {
		this.geometryLayer = geometryLayer;
		this.index = index;
	}

	public void setLabelPositionX(Float labelPositionX) {
		geometryLayer.labelPositionX[index] = labelPositionX;
	}

	public void setLabelPositionY(Float labelPositionY) {
		geometryLayer.labelPositionY[index] = labelPositionY;
	}

	public void setLabelString(String labelString) {
		geometryLayer.labelString[index] = labelString;
	}

	public void setGeometryWidth(Float geometryWidth) {
		geometryLayer.geometryWidth[index] = geometryWidth;
	}

	public void setGeometryType(byte geometryType) {
		geometryLayer.type[index] = geometryType;
	}

	public void setPath(Path path) {
		geometryLayer.paths[index] = path;
	}

	@Override
	public long getLayerId() {
		return geometryLayer.geometryLayerId;
	}

	@Override
	public long getId() {
		return geometryLayer.id[index];
	}

	@Override
	public long getGeoobjectId() {
		return geometryLayer.geoobjectsId[index];
	}

	@Override
	public float getWidth() {
		// An unset width slot stays null and falls back to 1.
		if (getSpatialData() == null || getSpatialData().getGeometryWidth() == null) {
			return DEFAULT_WIDTH;
		}
		return getSpatialData().getGeometryWidth();
	}

	@Override
	public byte getType() {
		if (getSpatialData() != null) {
			return getSpatialData().getGeometryType();
		}
		return 0;
	}

	@Override
	public Path getPath() {
		if (getSpatialData() != null) {
			return getSpatialData().getPath();
		}
		return null;
	}

	@Override
	public Float getLabelPositionX() {
		if (getSpatialData() != null) {
			return getSpatialData().getLabelPositionX();
		}
		return null;
	}

	@Override
	public Float getLabelPositionY() {
		if (getSpatialData() != null) {
			return getSpatialData().getLabelPositionY();
		}
		return null;
	}

	@Override
	public String getLabelString() {
		if (getSpatialData() != null) {
			return getSpatialData().getLabelString();
		}
		return null;
	}

	/**
	 * Being an inner class, it reads the enclosing object's current layer and index, including
	 * after reuse.
	 */
	protected class BinSpatialData {
		public Float getGeometryWidth() {
			return geometryLayer.geometryWidth[index];
		}

		public byte getGeometryType() {
			return geometryLayer.type[index];
		}

		public Path getPath() {
			return geometryLayer.paths[index];
		}

		public Float getLabelPositionX() {
			return geometryLayer.labelPositionX[index];
		}

		public Float getLabelPositionY() {
			return geometryLayer.labelPositionY[index];
		}

		public String getLabelString() {
			return geometryLayer.labelString[index];
		}
	}

	private synchronized BinSpatialData getSpatialData() {
		// spatial data is built lazily once; a zero offset marks it as built
		if (geometryLayer.spatialDataOffset[index] > 0) {
			SpatialDataBuilder
					.invokeBuildSpatialData(this, geometryLayer.spatialDataOffset[index],
							geometryLayer.spatialDataSize[index]
					);
			// Cleared only after the builder returns, so if it throws the offset stays and the
			// next call tries again.
			geometryLayer.spatialDataOffset[index] = 0;
		}
		return spatialDataImpl;
	}

	@Override
	public int hashCode() {
		// The hash is the id cast to int; only a Geometry with the same id counts as equal.
		return (int) geometryLayer.id[index];
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof Geometry) {
			final Geometry other = (Geometry) o;
			return other.getId() == getId() ? true : false;
		} else {
			return false;
		}
	}
}
