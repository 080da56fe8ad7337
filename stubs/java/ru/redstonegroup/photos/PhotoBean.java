// Stand-in for the photo web service's upload: the image bytes and the key they belong to.
package ru.redstonegroup.photos;

import java.io.Serializable;

public class PhotoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private byte[] array;
    private PhotoKey key;

    public byte[] getArray() {
        return array;
    }

    public void setArray(byte[] array) {
        this.array = array;
    }

    public PhotoKey getKey() {
        return key;
    }

    public void setKey(PhotoKey key) {
        this.key = key;
    }
}
