// Stand-in for the photo web service's key: which geoobject, and where on the map.
package ru.redstonegroup.photos;

import java.io.Serializable;

public class PhotoKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private final long geoId;
    private final float x;
    private final float y;

    public PhotoKey(long geoId, float x, float y) {
        this.geoId = geoId;
        this.x = x;
        this.y = y;
    }

    public long getGeoId() {
        return geoId;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
