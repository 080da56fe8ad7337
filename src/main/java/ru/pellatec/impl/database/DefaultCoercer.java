/*
 * Static helpers for reading cursor columns. There is a class-driven coerce for Long, Integer and
 * String, getters that map SQL NULL to Java null, and builders that join optional parts into an
 * address string.
 */
package ru.pellatec.impl.database;

import org.apache.commons.lang3.StringUtils;

import ru.pellatec.jni.CommonCursor;

public class DefaultCoercer {

    private DefaultCoercer() {
    }

    public static <T> T coerce(CommonCursor cursor, int index, Class<T> clz) {
        // Long, Integer and String are final, so these checks match only those exact classes; any
        // other class reaches the exception.
        if (Long.class.isAssignableFrom(clz)) {
            // coerce does not consult isNull, unlike the null-aware getters below.
            return (T) ((Long) cursor.getLong(index));
        } else if (Integer.class.isAssignableFrom(clz)) {
            return (T) ((Integer) cursor.getInt(index));
        } else if (String.class.isAssignableFrom(clz)) {
            return (T) cursor.getString(index);
        } else {
            throw new IllegalArgumentException("Unable to coerce class: " + clz.getCanonicalName());
        }
    }

    public static String getString(CommonCursor cursor, int index) {
        // Checks isNull first so a NULL column comes back as null instead of whatever getString
        // gives for it.
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static Long getLong(CommonCursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static Integer getInt(CommonCursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    /**
     * Blank means null, empty or whitespace-only. Example: "Main", "12", "3" gives "Main. 12, 3";
     * a blank street gives "12, 3"; a floor alone gives ", 3".
     */
    public static String compileAddress(String street, String building, String floor) {
        final StringBuilder sb = new StringBuilder();
        if (!StringUtils.isBlank(street)) {
            sb.append(street);
            sb.append(". ");
        }
        if (!StringUtils.isBlank(building)) {
            sb.append(building);
        }
        if (!StringUtils.isBlank(floor)) {
            sb.append(", ");
            sb.append(floor);
        }

        return sb.toString();
    }

    public static String compileAddress(String city, String street, String building, String floor) {
        String buildingAddress = compileAddress(street, building, floor);
        // A city, when present, is put in front with a comma: "Town, Main. 12, 3". A blank city
        // leaves the building address unchanged.
        if (!StringUtils.isBlank(city)) {
            return (city + ", " + buildingAddress);
        }
        return buildingAddress;
    }
}
