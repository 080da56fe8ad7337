package ru.pellatec.impl.mapobjectinfocard;

import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import ru.pellatec.impl.mapobjectinfocard.displayers.InfoCardSelector;

/**
 * Двигает карточку объекта вслед за жестами пользователя: перетаскивание меняет верхний отступ
 * её контейнера, а бросок или отпускание ставят карточку в ближайшее состояние по направлению
 * движения.
 */
public final class MovementBehaviorController {

    /**
     * Listed from the lowest card position to the highest. CONTRACTED has no margin of its own in
     * settle.
     */
    public enum Expansion {
        CONTRACTED, MINIMUM, MEDIUM, MAXIMUM
    }

    private final List<BehaviorControllerListener> listeners = new ArrayList<BehaviorControllerListener>();
    private final MapObjectInfoCard infoCard;
    private final View content;
    private final MapObjectInfoCardSizesCalculator sizesCalculator;
    private final Expander expander;
    /**
     * Updated through onDirectionOfMovementChanged. Starts as DOWN, and settle reads it to choose
     * where the card stops.
     */
    private DirectionOfMovement directionOfMovement = DirectionOfMovement.DOWN;

    public MovementBehaviorController(MapObjectInfoCard infoCard, View content) {
        this.infoCard = infoCard;
        this.content = content;
        this.sizesCalculator = new MapObjectInfoCardSizesCalculator(infoCard, content);
        this.expander = new Expander(infoCard, sizesCalculator, new DecelerateInterpolator(), listeners);
    }

    public void addListener(BehaviorControllerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BehaviorControllerListener listener) {
        listeners.remove(listener);
    }

    public Expander getExpander() {
        return expander;
    }

    public void onDirectionOfMovementChanged(DirectionOfMovement direction) {
        directionOfMovement = direction;
    }

    public boolean onFling(float velocityY) {
        settle();
        return true;
    }

    /**
     * A positive dy lifts the card. It is kept between its maximum position and the bottom edge
     * of the content view.
     */
    public boolean onScroll(float dx, float dy, PointF rawPoint) {
        View container = (View) infoCard.getView().getParent();
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // Clamped on both sides: never above the maximum position, which is the minimum margin,
        // and never below the content's bottom. For example, top 500, dy 30 and minimum 100 give a
        // margin of 470.
        int margin = Math.max(layoutParams.topMargin - Math.round(dy), sizesCalculator.getMinimumMargin());
        layoutParams.topMargin = Math.min(margin, content.getHeight());
        container.setLayoutParams(layoutParams);
        for (BehaviorControllerListener listener : listeners) {
            listener.onGeoobjectInfoCardScroll(Math.round(dy));
        }
        return true;
    }

    public void onScrollUpStarted() {
        for (BehaviorControllerListener listener : listeners) {
            listener.onGeoobjectInfoCardStartedScrollUp();
        }
    }

    /**
     * A tap on the card that shows only its brief part opens it further; other taps are left to
     * the views under the finger.
     */
    public boolean onSingleTapUp(PointF rawPoint) {
        Expansion expansion = expander.getExpansion();
        if (expansion == Expansion.CONTRACTED || expansion == Expansion.MINIMUM) {
            expander.expandTo(Expansion.MEDIUM, true);
            return true;
        }
        return false;
    }

    public void onGestureEndAfterScroll() {
        settle();
    }

    /**
     * Moving up, the card stops at the nearest position at or above its top edge, and moving down
     * at the nearest one at or below it; below the minimum position it contracts. The launch menu
     * has no medium position.
     */
    private void settle() {
        int margin = ((ViewGroup.MarginLayoutParams) ((View) infoCard.getView().getParent()).getLayoutParams()).topMargin;
        boolean up = directionOfMovement == DirectionOfMovement.UP;
        boolean hasMediumState = InfoCardSelector.getSelectedView() != InfoCardSelector.LaunchMenu;
        // These two arrays run in parallel. A higher expansion means a smaller top margin, so
        // MAXIMUM pairs with the minimum margin.
        Expansion[] expansions = {Expansion.MAXIMUM, Expansion.MEDIUM, Expansion.MINIMUM};
        int[] margins = {sizesCalculator.getMinimumMargin(), sizesCalculator.getMediumMargin(), sizesCalculator.getMaximumMargin()};
        Expansion target = up ? Expansion.MAXIMUM : Expansion.CONTRACTED;
        // These sentinels let the first eligible margin win. Up keeps the largest margin not above
        // the current one, and down keeps the smallest not below it. With margins 100, 400 and 700
        // at 500, up gives MEDIUM and down gives MINIMUM; down from 800 stays CONTRACTED.
        int targetMargin = up ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        for (int i = 0; i < expansions.length; i++) {
            // With MEDIUM skipped, the launch menu goes from 500 straight to MAXIMUM going up in
            // the example above.
            if (expansions[i] == Expansion.MEDIUM && !hasMediumState) {
                continue;
            }
            if (up ? margins[i] <= margin && margins[i] > targetMargin : margins[i] >= margin && margins[i] < targetMargin) {
                target = expansions[i];
                targetMargin = margins[i];
            }
        }
        expander.expandTo(target, true);
    }
}
