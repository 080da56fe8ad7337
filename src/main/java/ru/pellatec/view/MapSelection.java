/*
 * Describes a selection on the map by its selected ids, bounding envelopes, name and an extra
 * object.
 */
package ru.pellatec.view;

import android.graphics.Rect;
import android.graphics.RectF;

public interface MapSelection {
	public boolean isEmpty();
	public long[] getSelectedIds();
	public Rect getEnvelope();
	public RectF getFloatEnvelope();

	public String getName();
	public Object getExtra();

}
