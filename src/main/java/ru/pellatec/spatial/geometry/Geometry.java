/*
 * Wraps one BinGeometry and one DBGeometry and forwards every getter to whichever the current mode
 * selects, BIN by default. Callers fill the inner objects through getBinGeometry or getDBGeometry
 * and then pick the source with switchTo, so both can stay bound while only one answers.
 */
package ru.pellatec.spatial.geometry;

import android.util.Log;

import ru.pellatec.stream.Path;

public class Geometry extends AbstractGeometry {

	public enum Mode {
		BIN, DB;
	}

	private final BinGeometry binGeometry;
	private final DBGeometry dbGeometry;
	private Mode mode = Mode.BIN;

	public Geometry() {
		binGeometry = new BinGeometry();
		dbGeometry = new DBGeometry();
	}

	/**
	 * Each inner geometry is copied, so the copy can be switched or rebound without moving the
	 * source; the bin copy still shares the layer slot.
	 */
	public Geometry(final Geometry other) {
		mode = other.mode;
		binGeometry = new BinGeometry(other.binGeometry);
		dbGeometry = new DBGeometry(other.dbGeometry);
	}

	public void switchTo(Mode mode) {
		// A null mode is ignored and the current mode kept.
		if (mode != null) {
			this.mode = mode;
		}
	}

	public BinGeometry getBinGeometry() {
		return binGeometry;
	}

	public DBGeometry getDBGeometry() {
		return dbGeometry;
	}

	@Override
	public long getLayerId() {
		return selectGeometry().getLayerId();
	}

	private AbstractGeometry selectGeometry() {
		switch (mode) {
		case BIN:
			return binGeometry;
		case DB:
			return dbGeometry;
		default:
			Log.e("4geo", getClass().getName()
					+ ": an unknown instance of " + Mode.class
					+ " is received"
			);
			return binGeometry;
		}
	}

	@Override
	public long getId() {
		return selectGeometry().getId();
	}

	@Override
	public long getGeoobjectId() {
		return selectGeometry().getGeoobjectId();
	}

	@Override
	public float getWidth() {
		return selectGeometry().getWidth();
	}

	@Override
	public byte getType() {
		return selectGeometry().getType();
	}

	@Override
	public Path getPath() {
		return selectGeometry().getPath();
	}

	@Override
	public Float getLabelPositionX() {
		return selectGeometry().getLabelPositionX();
	}

	@Override
	public Float getLabelPositionY() {
		return selectGeometry().getLabelPositionY();
	}

	@Override
	public String getLabelString() {
		return selectGeometry().getLabelString();
	}
}
