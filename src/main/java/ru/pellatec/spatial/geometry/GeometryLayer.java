/*
 * Stores one layer's geometries as parallel arrays indexed by slot: ids, geoobject ids and spatial
 * data offsets and sizes come in at construction, while the path, label, width and type arrays
 * start empty and are sized by id.length. BinGeometry views read and write these slots, and a
 * single GeometryBuilder per layer fills ids slot by slot.
 */
package ru.pellatec.spatial.geometry;

import ru.pellatec.stream.Path;

public class GeometryLayer {
	public static class GeometryBuilder {
		private final GeometryLayer layer;
		private int index;

		private GeometryBuilder(final GeometryLayer layer) {
			this.layer = layer;
			// Starts at -1 so the first newGeometry call yields slot 0.
			index = -1;
		}

		public GeometryBuilder setIndex(final int i) {
			this.index = i;
			return this;
		}

		public GeometryBuilder setId(final long id) {
			layer.id[index] = id;
			return this;
		}

		public GeometryBuilder setGeoobjectId(
				final Long geoobjectId) {
			// A missing geoobject id is stored as 0.
			if (geoobjectId == null) {
				layer.geoobjectsId[index] = 0;
			} else {
				layer.geoobjectsId[index] = geoobjectId;
			}
			return this;
		}

		private GeometryBuilder next() {
			++index;
			return this;
		}

		public int build() {
			return index;
		}
	}

	final int geometryLayerId;
	final long[] id;
	final long[] geoobjectsId;
	final int[] spatialDataOffset;
	final int[] spatialDataSize;

	Path[] paths;
	Float[] labelPositionX;
	Float[] labelPositionY;
	String[] labelString;
	Float[] geometryWidth;
	byte[] type;

	/**
	 * Shared by every newGeometry call, so the builder's index carries over between calls.
	 */
	private final GeometryBuilder geometryBuilder;

	public GeometryLayer(final int geometryLayerId, final long[] id,
			final long[] geoobjectsId, final int[] spatialDataOffset,
			final int[] spatialDataSize) {
		this.geometryLayerId = geometryLayerId;
		this.id = id;
		this.geoobjectsId = geoobjectsId;
		this.spatialDataOffset = spatialDataOffset;
		this.spatialDataSize = spatialDataSize;

		final int length = id.length;
		paths = new Path[length];
		labelPositionX = new Float[length];
		labelPositionY = new Float[length];
		labelString = new String[length];
		geometryWidth = new Float[length];
		type = new byte[length];
		geometryBuilder = new GeometryBuilder(this);
	}

	public GeometryBuilder newGeometry() {
		return geometryBuilder.next();
	}

	public int size() {
		return id.length;
	}

	public void reuse(final BinGeometry geometry,
			final int index) {
		// Throws before rebinding, so the geometry keeps its previous slot.
		if (index >= size()) {
			throw new IllegalArgumentException("Index out of bounds: " + index
					+ ">=" + size());
		}
		geometry.reuse(this, index);
	}

	public long getIdOf(int i) {
		return id[i];
	}

	public int getGeometry(final long geometryId) {
		// Linear scan returning the first matching slot, or -1 when the id is absent.
		for (int i = 0; i < id.length; ++i) {
			if (geometryId == id[i]) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int hashCode() {
		return geometryLayerId;
	}
}
