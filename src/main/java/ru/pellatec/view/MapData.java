package ru.pellatec.view;

/**
 * Size of the map surface in pixels; it is zero until the surface is laid out.
 */
public class MapData {

    private int width;
    private int height;

    /**
     * The setters change the size in place, so every holder of this object sees the new values.
     */
    public MapData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
