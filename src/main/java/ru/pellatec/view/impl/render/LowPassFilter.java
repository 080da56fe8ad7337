/*
 * Exponential low-pass filter over a fixed array of samples. filter writes samples in order and
 * returns true once the last slot is filled. filtred then smooths the whole array, starting from
 * in[0], and returns the final output.
 */
package ru.pellatec.view.impl.render;

public class LowPassFilter implements Filter {
    private final float alpha;
    private final float in[];
    private final float out[];

    private int position;

    /**
     * alpha = dt / (timeConstant + dt)
     */
    public LowPassFilter(int size, float dt, float timeConstant) {
        this(size, dt / (timeConstant + dt));
    }

    public LowPassFilter(int historySize, float alpha) {
        this.alpha = alpha;
        in = new float[historySize];
        out = new float[historySize];
        position = 0;
    }

    @Override
    public boolean filter(float x) {
        // The write index wraps lazily, so the sample that follows a true result overwrites slot
        // 0.
        if (position >= in.length) {
            position = 0;
        }

        in[position] = x;

        position++;

        return position == in.length;
    }

    @Override
    public float filtred() {
        out[0] = in[0];

        for (int i = 1; i < in.length; i++) {
            float newout = out[i - 1];
            // Each output moves alpha of the way from the previous output toward the current
            // input.
            newout += alpha * (in[i] - out[i - 1]);
            out[i] = newout;
        }

        return out[out.length - 1];
    }
}
