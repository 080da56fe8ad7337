package ru.pellatec.impl.search.launchmenu;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Страницы меню запуска в карточке объекта. Пока рубрики недоступны для касаний, новые касания
 * проходят мимо меню к карточке, и её можно тянуть за любое место.
 */
public class LaunchMenu extends ViewPager {

    /**
     * Starts touchable. Passing false to setRubricsTouchable lets the card be dragged by the menu.
     */
    private boolean rubricsTouchable = true;

    public LaunchMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRubricsTouchable(boolean rubricsTouchable) {
        this.rubricsTouchable = rubricsTouchable;
    }

    /**
     * Only the start of a gesture is refused, so a gesture already under way ends normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!rubricsTouchable && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Once the down event is refused, this view gets none of the rest of that gesture.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
