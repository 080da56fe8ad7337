package ru.pellatec.impl.mapobjectinfocard;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Stretches a gradient over the full height of the container it shades. The height is taken at
 * the first layout after each change of the container's contents.
 */
public final class OnLayoutWithGradientChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final ViewGroup container;
	private final View gradient;
	/**
	 * Keeps the listener from being registered twice when the contents change again before the
	 * next layout.
	 */
	private boolean waitingForLayout;

	public OnLayoutWithGradientChangeListener(ViewGroup container, View gradient) {
		this.container = container;
		this.gradient = gradient;
		// Registers at once, so the gradient is sized at the first layout too.
		onAppearanceUpdated();
	}

	/**
	 * Called after the container's contents were replaced.
	 */
	public void onAppearanceUpdated() {
		if (!waitingForLayout) {
			waitingForLayout = true;
			container.getViewTreeObserver().addOnGlobalLayoutListener(this);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		// Removed first, so the listener runs once for each onAppearanceUpdated.
		container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		waitingForLayout = false;

		ViewGroup.LayoutParams params = gradient.getLayoutParams();
		int height = container.getHeight();
		// Only a changed height is set, because setLayoutParams asks for another layout pass.
		if (params.height != height) {
			params.height = height;
			gradient.setLayoutParams(params);
		}
	}
}
