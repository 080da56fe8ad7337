/*
 * Text label decorator that picks its text size from the view height and, as a gestures listener,
 * resets label placement during zooming.
 */
package ru.pellatec.impl.style.impl;

import ru.pellatec.view.MapView;
import ru.pellatec.view.impl.gestures.GesturesHandlerListener;

/**
 * Декоратор для отображения текстовых меток
 */
public class LabelDecorator extends AbstractTextLayerDecorator implements
        GesturesHandlerListener {
    
    protected static final int MEDIUM_VIEW_HEIGHT = 500;
    protected static final int SMALL_VIEW_HEIGHT = 300;
    protected static final int ALPHA_CHANNEL_VALUE = 255;

    
    public LabelDecorator() {
        super();
        // Registers this instance so that onZoom is called on zoom gestures.
        MapView.getGesturesHandler().addListener(this);
    }


    @Override
    protected float getCorrectTextSizeBy(float viewHeight) {
        // Taller views get the constant named small: 500 or more gives SMALL_TEXT_SIZE, 300 to 499
        // (for example 400) gives MEDIUM_TEXT_SIZE, and below 300 gives HUGE_TEXT_SIZE.
        if (viewHeight >= MEDIUM_VIEW_HEIGHT) {
            return SMALL_TEXT_SIZE;
        } else {
            if (viewHeight >= SMALL_VIEW_HEIGHT) {
                return MEDIUM_TEXT_SIZE;
            } else {
                return HUGE_TEXT_SIZE;
            }
        }
    }

    @Override
    public void onZoomStarted() {
    }

    @Override
    public void onZoom() {
        placementApi.reset();
    }

    @Override
    public void onZoomEnded() {
    }

    @Override
    public void onFling() {
    }

    @Override
    public void onScroll() {
    }

}
