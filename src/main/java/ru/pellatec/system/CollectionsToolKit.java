/*
 * Static helpers that copy between primitive arrays, boxed Long lists and string lists, each
 * building a new list or array sized to its input.
 */
package ru.pellatec.system;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionsToolKit {

    private CollectionsToolKit() {

    }

    /**
     * Unboxes in the collection's iteration order; a null element throws NullPointerException on
     * unboxing.
     */
    public static long[] getArrayFromCollection(Collection<Long> collection) {
        long[] array = new long[collection.size()];
        int i = 0;
        for (long value : collection) {
            array[i++] = value;
        }
        return array;
    }

    public static List<String> toStringList(List<?> objectList) {
        // The cast selects the Collection overload; without it this call would recurse into
        // itself.
        return toStringList((Collection<?>) objectList);
    }

    public static List<String> toStringList(Collection<?> objects) {
        List<String> stringList = new ArrayList<String>(objects.size());
        for (Object object : objects) {
            stringList.add(object.toString());
        }
        return stringList;
    }

    public static List<Long> arrayToList(long[] array) {
        List<Long> list = new ArrayList<Long>(array.length);
        for (long value : array) {
            list.add(value);
        }
        return list;
    }

    /**
     * Widens each int to long keeping its sign, so -1 becomes -1L.
     */
    public static List<Long> intArrayToLongList(int[] array) {
        List<Long> list = new ArrayList<Long>(array.length);
        for (int value : array) {
            list.add((long) value);
        }
        return list;
    }
}
