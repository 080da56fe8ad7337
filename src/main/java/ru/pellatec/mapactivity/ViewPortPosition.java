package ru.pellatec.mapactivity;

/**
 * A stored map position: the view centre and the view height as ViewPort computes it.
 */
public class ViewPortPosition {

	/**
	 * All fields are final, so a stored position never changes after it is made.
	 */
	private final int x;
	private final int y;
	private final float height;

	public ViewPortPosition(int x, int y, float height) {
		this.x = x;
		this.y = y;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public float getHeight() {
		return height;
	}
}
