package ru.pellatec.impl.mapobjectinfocard;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Детектор жестов карточки объекта.
 * Является дополнением к {@link GestureDetector}: обрабатывает событие ACTION_UP. Передаёт ему
 * все остальные события для обработки.
 */
public class MapObjectInfoCardGestureDetector extends GestureDetector {

    private final OnActionUpGestureListener listener;

    public MapObjectInfoCardGestureDetector(OnActionUpGestureListener listener) {
        super(listener);
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The base detector still sees ACTION_UP first, so its fling or tap callbacks run before
        // onActionUp.
        boolean result = super.onTouchEvent(ev);
        // getAction() here includes no pointer index, so only a plain single-pointer UP is
        // matched.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            listener.onActionUp(ev);
        }
        return result;
    }

    public interface OnActionUpGestureListener extends GestureDetector.OnGestureListener {

        void onActionUp(MotionEvent e);

    }

}
