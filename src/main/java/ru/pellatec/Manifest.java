package ru.pellatec;

/**
 * Stub of the generated Manifest class.
 */
public final class Manifest {
    /**
     * Permission name used for cloud-to-device messaging.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "net.hercegnovi.permission.C2D_MESSAGE";
    }
}
