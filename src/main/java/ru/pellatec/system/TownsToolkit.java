package ru.pellatec.system;

public final class TownsToolkit {

    /** Tula department of #4geo */
    private static final long TULA_ID = 239469795;

    /** Novomoskovsk department of #4geo */
    private static final long NOVOMOSKOVSK_ID = 267012509;

    private TownsToolkit() {
        // no need to instantiate this class.
    }

    /**
     * The number of floors is hidden only for these two town ids.
     */
    public static boolean isAllowedToShowNumberOfFloors(long townId) {
        return townId != TULA_ID && townId != NOVOMOSKOVSK_ID;
    }

}
