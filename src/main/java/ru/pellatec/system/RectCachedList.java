package ru.pellatec.system;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * List of {@link android.graphics.Rect} elements.
 * <p> Elements are reused between {@link #clear()} calls.
 */
public class RectCachedList {

    /** All created rectangles. Invariant: cached.size >= target.size */
    private final List<Rect> cached;

    /**
     * Rects handed out since the last clear(), a prefix of cached in the same order.
     */
    private final List<Rect> target;

    /** Index for the next rect to reuse from cached */
    private int index;

    /** Creates Recetangle lists with initial capacity {@code capacity}. */
    public RectCachedList(int capacity) {
        this.cached = new ArrayList<Rect>(capacity);
        this.target = new ArrayList<Rect>(capacity);
        // -1 so that the first cachedRect() call pre-increments to 0.
        this.index = -1;
    }

    /**
     * Keeps the cached rects, so later add() calls reuse them instead of allocating.
     */
    public void clear() {
        target.clear();
        index = -1;
    }

    public void add(int l, int t, int r, int b) {
        target.add(cachedRect(l, t, r, b));
    }

    public int size(){
        return target.size();
    }

    public List<Rect> list() {
        // Returns the live list, not a copy; it changes on the next clear() or add().
        return target;
    }

    /**
     * Grows cached by at most one rect per call, which keeps index < cached.size(), so the second
     * check cannot fire.
     */
    private Rect cachedRect(int l, int t, int r, int b) {
        ++index;
        if (index >= cached.size()) {
            cached.add(new Rect());
        }
        if (index >= cached.size()) {
            throw new IllegalStateException("Index out of range");
        }
        Rect result = cached.get(index);
        result.set(l, t, r, b);
        return result;
    }

}
