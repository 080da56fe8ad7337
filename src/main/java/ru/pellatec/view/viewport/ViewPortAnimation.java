package ru.pellatec.view.viewport;

import android.graphics.Rect;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * This is a mutable builder for an animation. X and Y hold center offsets; the size change is
 * either a scale factor or a height offset, never both.
 */
public final class ViewPortAnimation {
    private static final int DEFAULT_DURATION = 1000;
    private static final Interpolator DEFAULT_INTERPOLATOR = new LinearInterpolator();

    private int duration = DEFAULT_DURATION;
    private Interpolator interpolator = DEFAULT_INTERPOLATOR;

    /**
     * Null means the axis is not animated; ViewPortAnimator adds a property only for non-null
     * offsets.
     */
    private Integer xOffset = null;
    private Integer yOffset = null;
    private Float scaleFactor = null;
    private Float heightOffset = null;

    private boolean isInfinite = false;

    /**
     * Null means no minimum, so a requested cancel can stop the animation after its current run.
     */
    private Integer minimumExecutionsCount = null;
    private int executionsCount = 0;

    /**
     * Установить продолжительность анимации
     *
     * @param duration продолжительность анимации
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Установить режим анимации (авсимптотическая и т.п.)
     *
     * @param interpolator режим анимации
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setInterpolation(Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * The height offset is measured in the units of calculateHeightOfViewWith, so it also replaces
     * any scale factor set earlier. Both rects are only read.
     */
    public ViewPortAnimation setView(Rect newView, Rect currentView) {
        float currentHeight = ViewPort.calculateHeightOfViewWith(currentView.width(), currentView.height());
        float targetHeight = ViewPort.calculateHeightOfViewWith(newView.width(), newView.height());
        setHeightOffset(targetHeight - currentHeight);

        setOffsetX(newView.centerX() - currentView.centerX());
        setOffsetY(newView.centerY() - currentView.centerY());
        return this;
    }

    /**
     * Установить смещение центра вида в направлении X
     *
     * @param offsetX смещение
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setOffsetX(int offsetX) {
        this.xOffset = offsetX;
        return this;
    }

    /**
     * Установить смещение центра вида в направлении Y
     *
     * @param offsetY смещение
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setOffsetY(int offsetY) {
        this.yOffset = offsetY;
        return this;
    }

    /**
     * Установить коэффициент изменения размеров вида
     * (>1 для увеличения, <1 для уменьшения)
     *
     * @param scaleFactor коэффициент
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        this.heightOffset = null;
        return this;
    }

    /**
     * Установить изменение высоты вида
     * (>0 для увеличения, <0 для уменьшения)
     *
     * @param offset изменение высоты вида
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setHeightOffset(float offset) {
        this.heightOffset = offset;
        this.scaleFactor = null;
        return this;
    }

    /**
     * Установить такой режим анимации при котором после выполнения всех
     * действий она начинается сначала и так до бесконечности,
     * пока её не отменят вручную
     *
     * @return объект {@link ru.pellatec.view.viewport.ViewPortAnimation}, для которого была вызвана данная функция
     */
    public ViewPortAnimation setInfinite() {
        this.isInfinite = true;
        return this;
    }

    /**
     * A cancel() request is deferred until this many runs have ended; forcedCancel ignores it.
     */
    public ViewPortAnimation setMinimumExecutionsCount(int n) {
        this.minimumExecutionsCount = n;
        return this;
    }

    /**
     * Продолжительность анимации
     *
     * @return устоновленное продолжительность анимации
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Режим анимации
     *
     * @return режим анимации
     */
    public Interpolator getInterpolator() {
        return interpolator;
    }

    /**
     * Смещение центра вида в направлении X
     *
     * @return смещение
     */
    public Integer getOffsetX() {
        return xOffset;
    }

    /**
     * Смещение центра вида в направлении Y
     *
     * @return смещение
     */
    public Integer getOffsetY() {
        return yOffset;
    }

    /**
     * Коэффициент изменения размеров вида
     * (>1 для увеличения, <1 для уменьшения)
     *
     * @return коэффициент
     */
    public Float getScaleFactor() {
        return scaleFactor;
    }

    /**
     * Изменение высоты вида
     * (>0 для увеличения, <0 для уменьшения)
     *
     * @return изменение высоты вида
     */
    public Float getHeightOffset() {
        return heightOffset;
    }

    /**
     * Значение указываюшее на бесконечность выполнения анимации
     *
     * @return значение бесконечности, т.е. зацикленность
     */
    public boolean isInfinite() {
        return isInfinite;
    }

    public Integer getMinimumExecutionsCount() {
        return minimumExecutionsCount;
    }

    /**
     * Called by the animator once per finished run, including runs that were cancelled, because
     * the end callback still fires.
     */
    void onExecutionEnded() {
        executionsCount++;
    }

    int getExecutionsCount() {
        return executionsCount;
    }

    /**
     * The comparison auto-unboxes minimumExecutionsCount; the null check above keeps it from
     * throwing.
     */
    boolean isExecutedEnoughTimes() {
        return minimumExecutionsCount == null || executionsCount >= minimumExecutionsCount;
    }
}
