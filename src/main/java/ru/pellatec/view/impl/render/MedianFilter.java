/*
 * Collects a window of samples and returns their median. Once the window is full, filter ignores
 * further samples and keeps returning true.
 */
package ru.pellatec.view.impl.render;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MedianFilter implements Filter {
    private final List<Float> in;
    private final List<Float> out;

    private final int windowSize;

    public MedianFilter(int size) {
        in = new ArrayList<Float>(size);
        out = new ArrayList<Float>(size);

        this.windowSize = size;
    }

    @Override
    public boolean filter(float x) {
        if (in.size() < windowSize) {
            in.add(x);
        }

        return in.size() == windowSize;
    }

    /**
     * Call this only after filter has returned true; on an empty window get(0) throws. For even
     * sizes it takes the upper middle element, then clears both lists for the next window.
     */
    @Override
    public float filtred() {
        out.addAll(in);

        Collections.sort(out);

        float result = out.get(out.size() / 2);
        in.clear();
        out.clear();
        return result;
    }
}
