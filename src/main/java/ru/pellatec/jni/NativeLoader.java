/*
 * Static natives for loading data and reading layers and their spatial bytes from the
 * native-loader library, which loads when the class first initializes. spatialData reads the byte
 * range given by an offset and a size, such as those the per-layer offset and size arrays hold.
 */
package ru.pellatec.jni;

public class NativeLoader {
    public static native int getLayerId(short id);
    public static native long[] geoobjectsId(short layerId);
    public static native long[] geometriesId(short layerId);
    public static native byte[] spatialData(int offset, int size);
    public static native short load(String path);
    public static native int[] spatialDataOffset(short layerId);
    public static native int[] spatialDataSize(short layerId);

    public static native void dispose();

    static {
        System.loadLibrary( "native-loader" );
    }
}
