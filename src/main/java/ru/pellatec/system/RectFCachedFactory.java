package ru.pellatec.system;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands out reusable RectF objects; a returned rect is overwritten once reuseAll() has been called
 * and it is handed out again.
 */
public class RectFCachedFactory {

    /** All created rectangles. */
    private final List<RectF> cached;

    /** Index for the next rect to reuse from cached */
    private int index;

    /** Creates Recetangle lists with initial capacity {@code capacity}. */
    public RectFCachedFactory(int capacity) {
        this.cached = new ArrayList<RectF>(capacity);
        this.index = -1;
    }

    /**
     * Previously returned rects stay referenced and will be overwritten by later rectF() calls.
     */
    public void reuseAll(){
        this.index = -1;
    }

    /**
     * Appends one new RectF only when every cached rect is in use for this cycle.
     */
    public RectF rectF(float l, float t, float r, float b) {
        ++index;
        if (index >= cached.size()) {
            cached.add(new RectF());
        }
        if (index >= cached.size()) {
            throw new IllegalStateException("Index out of range");
        }
        RectF result = cached.get(index);
        result.set(l, t, r, b);
        return result;
    }

}
