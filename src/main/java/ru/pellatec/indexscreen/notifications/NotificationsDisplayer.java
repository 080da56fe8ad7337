/*
 * Slides a notification panel in from the left edge and wires its button to the notification's
 * action. The constructor hides the panel. display fills its header, button text and icon, then
 * starts a 500 ms decelerating animation. That animation drives a private "X" property, which sets
 * the panel's left margin from minus its drawn width up to zero. The panel becomes visible only
 * when the animation starts, so it never appears at its final place before sliding.
 */
package ru.pellatec.indexscreen.notifications;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import ru.pellatec.R;
import ru.pellatec.system.ViewToolkit;

public final class NotificationsDisplayer {

    private final static int ANIMATION_DURATION = 500;

    private final View content;

    private final View notificationLayout;

    public NotificationsDisplayer(View content, View notificationLayout) {
        this.content = content;
        this.notificationLayout = notificationLayout;
        notificationLayout.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the button's click listener, so only the latest notification's action
     * runs.
     */
    public void display(final Notification notification) {
        setUpWith(notification.getHeaderTextId(), notification.getButtonTextId(), notification.getIconId());
        animateMoveIn();
        notificationLayout.findViewById(R.id.notification_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notification.getOnButtonRunnable().run();
            }
        });
    }

    private void setUpWith(int headerTextId, int buttonTextId, int iconId) {
        ((TextView) notificationLayout.findViewById(R.id.notification_header_text)).setText(headerTextId);
        ((TextView) notificationLayout.findViewById(R.id.notification_button_text)).setText(buttonTextId);
        ((ImageView) notificationLayout.findViewById(R.id.notification_button_icon)).setImageResource(iconId);
    }

    private void animateMoveIn() {
        // The animation targets this object, not the view. It starts at the negative of the
        // panel's width measured within content, so the panel begins fully off-screen to the left.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofInt("X", -ViewToolkit.getWidthOfFullyDrawnView(notificationLayout, content), 0))
                .setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                notificationLayout.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationEnd(Animator animation) {
            }
            @Override
            public void onAnimationCancel(Animator animation) {
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    // invoked by the animator through the "X" property
    private void setX(int x){
        // The panel's layout params must be MarginLayoutParams, or this cast throws. The params
        // are set again so the new margin triggers a layout pass.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)notificationLayout.getLayoutParams();
        layoutParams.leftMargin = x;
        notificationLayout.setLayoutParams(layoutParams);
    }
}
