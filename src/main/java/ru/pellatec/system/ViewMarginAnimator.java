/*
 * Animates a view's top margin by pointing a nineoldandroids ObjectAnimator at this object, not at
 * the view, with the property name "ViewTopMargin", which matches the accessor pair at the bottom.
 * Each marginTop call starts one animation from the margin the view has at that moment to the
 * requested one, using the stored duration and interpolator. Optional runnables run when the
 * animation starts and when it ends. The view's layout params must be MarginLayoutParams, or the
 * casts in the accessors fail.
 */
package ru.pellatec.system;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

public final class ViewMarginAnimator {
	private final View view;
	private final int animationDuration;
	private final Interpolator interpolator;

	public ViewMarginAnimator(View view, int animationDuration, Interpolator interpolator) {
		this.view = view;
		this.animationDuration = animationDuration;
		this.interpolator = interpolator;
	}

	public void marginTop(int margin, final Runnable startAnimationRunnable) {
		marginTop(margin, startAnimationRunnable, null);
	}
	
	public void marginTop(int margin, final Runnable startAnimationRunnable, final Runnable endAnimationRunnable) {
		// With no view, nothing is animated and neither runnable is run.
		if(this.view == null) {
			return;
		}
		// The start value is read now, so animating to 120 from a current margin of 40 runs 40 to
		// 120 over animationDuration milliseconds.
		startInfoCardPropertyAnimation(
				  PropertyValuesHolder.ofInt("ViewTopMargin", 
						  getViewTopMargin(), 
						  margin),
				new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator animation) {
						if(startAnimationRunnable != null) {
							startAnimationRunnable.run();
						}
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {}
					
					@Override
					public void onAnimationEnd(Animator animation) {
						if(endAnimationRunnable != null) {
							endAnimationRunnable.run();
						}
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {}
				});
	}
	
    /**
     * Each call builds its own animator and leaves earlier ones running.
     */
    private synchronized void startInfoCardPropertyAnimation(final PropertyValuesHolder propertyValuesHolder, Animator.AnimatorListener animationListener) {
        final ObjectAnimator marginAnimation = ObjectAnimator.ofPropertyValuesHolder(this, propertyValuesHolder).setDuration(animationDuration);
        marginAnimation.setInterpolator(interpolator);
        marginAnimation.addListener(animationListener);
        marginAnimation.start();
    }
    
    // Read and written by ObjectAnimator through the "ViewTopMargin" property
    private int getViewTopMargin() {
    	return ((ViewGroup.MarginLayoutParams)this.view.getLayoutParams()).topMargin;
    }
    
    /**
     * The params are set back on the view so that the new margin is laid out.
     */
    private void setViewTopMargin(int topMargin) {
    	final ViewGroup.MarginLayoutParams marginlayoutParams = (ViewGroup.MarginLayoutParams)this.view.getLayoutParams();
        marginlayoutParams.topMargin = topMargin;
    	this.view.setLayoutParams(marginlayoutParams);
    }

}
