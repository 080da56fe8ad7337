/*
 * A selection made only of geometry ids. The envelope, float envelope, extra and name getters
 * return null, so only the ids and isEmpty carry information.
 */
package ru.pellatec.view;

import android.graphics.Rect;
import android.graphics.RectF;

final class SimpleMapSelection implements MapSelection {
    /**
     * Stored as given, not copied, so a caller that keeps the array can change the selection.
     */
    private final long[] selectedGeometriesIds;

    SimpleMapSelection(long[] selectedGeometriesIds) {
        this.selectedGeometriesIds = selectedGeometriesIds;
    }

    @Override
    public long[] getSelectedIds() {
        return selectedGeometriesIds;
    }

    @Override
    public boolean isEmpty() {
        return selectedGeometriesIds.length == 0;
    }

    @Override
    public Rect getEnvelope() {
        return null;
    }

    @Override
    public Object getExtra() {
        return null;
    }

    @Override
    public RectF getFloatEnvelope() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }
}
