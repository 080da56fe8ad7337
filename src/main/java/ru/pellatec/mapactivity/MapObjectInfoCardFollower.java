/*
 * Recentres the map when the info card finishes expanding to its medium position; every other card
 * callback here is empty. The activity's content area is mapped into world coordinates with the
 * inverse transform. If the selected object's base point lies inside that area, the viewport is
 * animated for 333 ms so that the point moves by the offset getYOffsetBy computes.
 */
package ru.pellatec.mapactivity;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import ru.pellatec.impl.mapobjectinfocard.BehaviorControllerListener;
import ru.pellatec.impl.mapobjectinfocard.MapObjectInfoCard;
import ru.pellatec.view.impl.render.WorldTransformation;
import ru.pellatec.view.viewport.ViewPort;
import ru.pellatec.view.viewport.ViewPortAnimation;
import ru.pellatec.view.viewport.ViewPortAnimator;

final class MapObjectInfoCardFollower implements BehaviorControllerListener {
	
	private final MapObjectInfoCard infoCard;
	private final ViewPort viewPort;

	MapObjectInfoCardFollower(MapObjectInfoCard mapObjectInfoCard, ViewPort viewPort) {
		this.infoCard = mapObjectInfoCard;
		this.viewPort = viewPort;
	}
	
	/**
	 * Synchronized, so concurrent calls on this instance run one at a time. Both the content rect
	 * and the base point are compared in world coordinates, and the base point is truncated to
	 * int.
	 */
	@Override
	synchronized
	public void onGeoobjectInfoCardMediumExpandingEnded(int percentage) {
		View contentView = infoCard.getActivity().findViewById(android.R.id.content);
		Rect rect = new Rect(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
		RectF f = WorldTransformation.inverse().map(rect);
		int baseX = (int)infoCard.getSelectionBasePoint().x;
		int baseY = (int)infoCard.getSelectionBasePoint().y;
		// A base point outside the area the content view covers leaves the viewport unchanged.
		if (f.contains(baseX, baseY)) {
			int viewportX = (int)viewPort.getX();
			int viewportY = (int)viewPort.getY();
			ViewPortAnimator animator = viewPort.getAnimator();
			ViewPortAnimation animation = new ViewPortAnimation();
			float yOffset = this.getYOffsetBy(contentView);
			// The X offset moves the viewport onto the base point, and the Y offset adds the
			// card-based shift to that.
			animation.setDuration(333)
					.setOffsetX(baseX - viewportX)
					.setOffsetY((int)(baseY - viewportY + yOffset));
			animator.start(animation);
		}
	}

	@Override
	public void onGeoobjectInfoCardStartedScrollUp() {
	}

	@Override
	public void onGeoobjectInfoCardMinimumExpandingEnded(int percentage) {
	}

	@Override
	public void onGeoobjectInfoCardMaximumExpandingStarted(int percentage) {
	}

	@Override
	public void onGeoobjectInfoCardContracted() {
	}

	@Override
	public void onGeoobjectInfoCardScroll(int percentage) {
	}

	@Override
	public void onGeoobjectInfoCardContractingStarted() {
	}

	@Override
	public void onGeoobjectInfoCardMinimumExpandingStarted(int percentage) {
	}

	@Override
	public void onGeoobjectInfoCardMediumExpandingStarted(int percentage) {
	}

	/**
	 * mapHeight is the view's height in world units, measured as topY minus bottomY. The result
	 * works out to -0.35 × mapHeight: for mapHeight 1000, miinfocardHeight is 700 and
	 * onpercentpoint is -200, so it returns -200 - 150 = -350.
	 */
	private float getYOffsetBy(View view) {
        float anchorHeightOverHalf = 0.7f;
		int height = view.getHeight();
		float bottomY = WorldTransformation.inverse().map(0, height)[1];
		float topY = WorldTransformation.inverse().map(0, 0)[1];
		float mapHeight = topY - bottomY;
        float miinfocardHeight = mapHeight * anchorHeightOverHalf;
		float onpercentpoint = mapHeight / 2f - miinfocardHeight;
		return onpercentpoint - (mapHeight - miinfocardHeight) / 2f;
	}
}
