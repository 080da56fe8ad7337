package ru.pellatec.stream;

/**
 * Converts null values of strings and boxed primitives to sentinel values and back,
 * so that they can be stored where null is not allowed
 */
class NullConverter
{
    /**
     * Each type uses a sentinel that stands for null, so a real value equal to it reads back as
     * null.
     */
    private static String STRING = "null";
    private static long   LONG   = Long.MIN_VALUE;
    /**
     * Double.MIN_VALUE is about 4.9e-324, so negative values are never taken as null.
     */
    private static double DOUBLE = Double.MIN_VALUE; // smallest positive double, not the most negative one
    private static float  FLOAT  = Float.MIN_VALUE; // smallest positive float, not the most negative one
    private static int    INT    = Integer.MIN_VALUE;
    /**
     * Same value as Short.MIN_VALUE.
     */
    private static short  SHORT  = (short)-32768;     // Short.MIN_VALUE

    private NullConverter() {}

    public static String fixString(String instance)
    {
        return instance == null ? STRING : instance;
    }

    public static String restoreString(String stringRepresentationOfNull)
    {
        return STRING.equals(stringRepresentationOfNull) ? null : stringRepresentationOfNull;
    }

    public static long fixLong(Long instance)
    {
        return instance == null ? LONG : instance;
    }

    public static Long restoreLong(long longRepresentationOfNull)
    {
        return longRepresentationOfNull == LONG ? null : longRepresentationOfNull;
    }

    public static double fixDouble(Double instance)
    {
        return instance == null ? DOUBLE : instance;
    }

    public static Double restoreDouble(double doubleRepresentationOfNull)
    {
        return doubleRepresentationOfNull == DOUBLE ? null : doubleRepresentationOfNull;
    }

    public static int fixInteger(Integer instance)
    {
        return instance == null ? INT : instance;
    }

    public static Integer restoreInteger(int integerRepresentationOfNull)
    {
        return integerRepresentationOfNull == INT ? null : integerRepresentationOfNull;
    }

    public static short fixShort(Short instance)
    {
        return instance == null ? SHORT : instance;
    }

    public static Short restoreShort(short intRepresentationOfNull)
    {
        return intRepresentationOfNull == SHORT ? null : intRepresentationOfNull;
    }

    /**
     * No fixFloat exists, so floats can only be restored from the sentinel.
     */
    public static Float restoreFloat(float floatRepresentationOfNull)
    {
        return floatRepresentationOfNull == FLOAT ? null : floatRepresentationOfNull;
    }

}
