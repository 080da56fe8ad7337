package ru.pellatec.system;

import android.graphics.Rect;

/**
 * Read-only view of a Rect that its owner keeps changing; the values read are always the current
 * ones.
 */
public final class ImmutableRectShell {

	private final Rect rect;

	public ImmutableRectShell(Rect rect) {
		// Keeps the reference, not a copy, so reads follow the owner's changes; copyToRect gives a
		// snapshot.
		this.rect = rect;
	}

	public int left() {
		return rect.left;
	}

	public int top() {
		return rect.top;
	}

	public int right() {
		return rect.right;
	}

	public int bottom() {
		return rect.bottom;
	}

	public int width() {
		return rect.width();
	}

	public int height() {
		return rect.height();
	}

	public int centerX() {
		return rect.centerX();
	}

	public int centerY() {
		return rect.centerY();
	}

	public boolean contains(int x, int y) {
		return rect.contains(x, y);
	}

	public Rect copyToRect() {
		return new Rect(rect);
	}
}
