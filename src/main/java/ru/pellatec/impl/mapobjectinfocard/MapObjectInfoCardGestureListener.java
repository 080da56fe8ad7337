/*
 * Turns GestureDetector callbacks into calls on MovementBehaviorController. Two flags track
 * whether the current gesture is a scroll and whether an upward scroll was already reported, so
 * onScrollUpStarted fires once per gesture, and onGestureEndAfterScroll is sent only when the
 * finger lifts after scrolling. Direction comes from vertical positions and is UP when Y
 * decreased. It depends on the detector calling onActionUp, as MapObjectInfoCardGestureDetector
 * does.
 */
package ru.pellatec.impl.mapobjectinfocard;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Передаёт жесты пользователя контроллеру поведения карточки объекта.
 */
public class MapObjectInfoCardGestureListener implements MapObjectInfoCardGestureDetector.OnActionUpGestureListener {

    private final MovementBehaviorController infoCardBehaviourController;
    /**
     * Y of the down event, compared with the lift position after a scroll.
     */
    private double cachedActionDownY;

    // Internal flags to tune behavior of onActionUp()
    boolean lastGestureWasScroll;
    /**
     * True once onScrollUpStarted has been sent in this gesture; every other callback clears it.
     */
    boolean scrollUpInProgress;

    public MapObjectInfoCardGestureListener(MovementBehaviorController infoCardBehaviourController) {
        this.infoCardBehaviourController = infoCardBehaviourController;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        lastGestureWasScroll = false;
        scrollUpInProgress = false;
        cachedActionDownY = e.getY();
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        lastGestureWasScroll = false;
        scrollUpInProgress = false;
        infoCardBehaviourController.onDirectionOfMovementChanged(defineDirectionOfMovement(e1.getY(), e2.getY()));
        return infoCardBehaviourController.onFling(velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        lastGestureWasScroll = false;
        scrollUpInProgress = false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // GestureDetector gives distanceY as the previous Y minus the current Y, so a positive
        // value means the finger moved up.
        if (!scrollUpInProgress && distanceY > 0) {
            infoCardBehaviourController.onScrollUpStarted();
            scrollUpInProgress = true;
        }
        lastGestureWasScroll = true;
        return infoCardBehaviourController.onScroll(distanceX, distanceY, new PointF(e2.getRawX(), e2.getRawY()));
    }

    @Override
    public void onShowPress(MotionEvent e) {
        scrollUpInProgress = false;
        lastGestureWasScroll = false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        scrollUpInProgress = false;
        lastGestureWasScroll = false;
        return infoCardBehaviourController.onSingleTapUp(new PointF(e.getRawX(), e.getRawY()));
    }

    @Override
    public void onActionUp(MotionEvent e) {
        scrollUpInProgress = false;
        if (lastGestureWasScroll) {
            // Example: down at 900 and lift at 600 give 600 - 900 = -300, so UP.
            infoCardBehaviourController.onDirectionOfMovementChanged(defineDirectionOfMovement(cachedActionDownY, e.getY()));
            infoCardBehaviourController.onGestureEndAfterScroll();
        }
        lastGestureWasScroll = false;
    }

    private DirectionOfMovement defineDirectionOfMovement(double startY, double endY) {
        // A change of zero counts as DOWN.
        double directionOfMovementDescriptor = endY - startY;
        DirectionOfMovement direction;
        if (directionOfMovementDescriptor < 0) {
            direction = DirectionOfMovement.UP;
        } else {
            direction = DirectionOfMovement.DOWN;
        }
        return direction;
    }

}
