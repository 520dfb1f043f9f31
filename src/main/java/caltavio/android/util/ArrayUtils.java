/*
 * Static helpers for int and long arrays, object arrays and Lists, most of which treat null as
 * empty: size returns 0, isEmptyOrNull returns true and containsValue returns false. Several list
 * helpers create a new ArrayList when given null and return the list to use, so callers must keep
 * the returned reference. removeElement collects kept values in a LinkedList and converts them
 * back through intListToIntArray or longListToLongArray. copyArray, concatAll and the long and
 * generic concat require non-null arrays.
 */
package caltavio.android.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ArrayUtils {
    /**
     * Returned for null input by removeElement and the list-to-array converters; a zero-length
     * array has no elements to change, so one instance can be shared.
     */
    public final static int[] EMPTY_INT_ARRAY = new int[0];

    public final static long[] EMPTY_LONG_ARRAY = new long[0];

    /**
     * Truncates or pads with zeros: {1,2,3} with length 5 gives {1,2,3,0,0}, and with length 2
     * gives {1,2}.
     */
    public final static int[] copyArray(final int[] original, final int length) {
        final int[] copy = new int[length];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, length));
        return copy;
    }

    public final static int[] copyArray(final int[] original, final int length, final int srcPos) {
        final int[] copy = new int[length];
        // Copies from srcPos onward: {1,2,3,4} with length 2 and srcPos 1 gives {2,3}. A srcPos
        // beyond the array's length makes the copy count negative, and System.arraycopy then
        // throws IndexOutOfBoundsException.
        System.arraycopy(original, srcPos, copy, 0, Math.min(original.length - srcPos, length));
        return copy;
    }

    public final static int[] concat(final int[] arr1, final int[] arr2) {
        int[] result;
        if (arr1 == null && arr2 == null) {
            result = new int[]{};
        } else if (arr1 == null) {
            // When one side is null, the other array itself is returned rather than a copy, so
            // writes to the result change the caller's array.
            result = arr2;
        } else if (arr2 == null) {
            result = arr1;
        } else {
            // copyArray sizes the result to the combined length and fills it with arr1; the
            // following arraycopy fills the tail from arr2.
            result = copyArray(arr1, arr1.length + arr2.length);
            System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        }
        return result;
    }

    /**
     * First sums all lengths, then copies each array at a running offset: {1}, {2,3}, {} gives
     * {1,2,3}.
     */
    public final static int[] concatAll(int[] first, int[]... rest) {
        int totalLength = first.length;
        for (int[] array : rest) {
            totalLength += array.length;
        }
        final int[] result = copyArray(first, totalLength);
        int offset = first.length;
        for (int[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public final static boolean containsValue(int[] values, int valueToSearch) {
        if (values != null) {
            for (int value : values) {
                if (value == valueToSearch) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every occurrence is dropped and a new array is always returned: {1,2,1} without 1 gives {2}.
     */
    public final static int[] removeElement(int[] src, int deleteMe) {
        if (src == null) {
            return EMPTY_INT_ARRAY;
        }

        List<Integer> selected = new LinkedList<Integer>();
        for (int i1 : src) {
            if (i1 != deleteMe) {
                selected.add(i1);
            }
        }

        return intListToIntArray(selected);
    }

    public final static boolean isEmptyOrNull(final int[] values) {
        return !isNotEmptyOrNull(values);
    }

    public final static boolean isNotEmptyOrNull(final int[] values) {
        return values != null && values.length > 0;
    }

    public final static <T> boolean containsValue(T[] values, T valueToSearch) {
        if (values != null) {
            for (T value : values) {
                // Calls equals on each element, so a null element in the array throws
                // NullPointerException; a null valueToSearch only matches nothing.
                if (value.equals(valueToSearch)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final static int size(final int[] values) {
        if (values != null) {
            return values.length;
        } else {
            return 0;
        }
    }

    public final static long[] copyArray(final long[] original, final int length) {
        final long[] copy = new long[length];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, length));
        return copy;
    }

    public final static long[] copyArray(final long[] original, final int length, final int srcPos) {
        final long[] copy = new long[length];
        System.arraycopy(original, srcPos, copy, 0, Math.min(original.length - srcPos, length));
        return copy;
    }


    public final static long[] concat(final long[] arr1, final long[] arr2) {
        // Unlike the int version, this concat has no null handling; either argument being null
        // throws NullPointerException.
        final long[] result = copyArray(arr1, arr1.length + arr2.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    public final static long[] concatAll(long[] first, long[]... rest) {
        int totalLength = first.length;
        for (long[] array : rest) {
            totalLength += array.length;
        }
        final long[] result = copyArray(first, totalLength);
        int offset = first.length;
        for (long[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    public final static boolean containsValue(long[] values, long valueToSearch) {
        if (values != null) {
            for (long value : values) {
                if (value == valueToSearch) {
                    return true;
                }
            }
        }
        return false;
    }

    public final static long[] removeElement(long[] src, long deleteMe) {
        if (src == null) {
            return EMPTY_LONG_ARRAY;
        }

        List<Long> selected = new LinkedList<Long>();
        for (long i1 : src) {
            if (i1 != deleteMe) {
                selected.add(i1);
            }
        }
        // Like the int version, this keeps every value that is not equal to deleteMe and returns a
        // freshly built array.
        return longListToLongArray(selected);
    }

    public final static boolean isEmptyOrNull(final long[] values) {
        return !isNotEmptyOrNull(values);
    }

    public final static boolean isNotEmptyOrNull(final long[] values) {
        return values != null && values.length > 0;
    }

    public final static boolean isEmptyOrNull(final byte[] values) {
        return !isNotEmptyOrNull(values);
    }

    public final static boolean isNotEmptyOrNull(final byte[] values) {
        return values != null && values.length > 0;
    }

    public final static int size(final long[] values) {
        if (values != null) {
            return values.length;
        } else {
            return 0;
        }
    }

    public final static <T> List<T> asArrayList(final T[] values) {
        if (values != null) {
            // Copies into an ArrayList so the result can grow, unlike the fixed-size Arrays.asList
            // view. Null input yields null here, whereas asMutableList yields an empty list.
            return new ArrayList<T>(Arrays.asList(values));
        } else {
            return null;

        }
    }

    public final static boolean isEmptyOrNull(final List<?> list) {
        return !(list != null && list.size() > 0);
    }

    public final static boolean isNotEmptyOrNull(final List<?> list) {
        return !isEmptyOrNull(list);
    }

    public final static <T> boolean isEmptyOrNull(final T[] list) {
        return !(list != null && list.length > 0);
    }

    public final static <T> boolean isNotEmptyOrNull(final T[] list) {
        return !isEmptyOrNull(list);
    }

    public final static int size(final List<?> list) {
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    public final static <T> int size(final T[] list) {
        if (list != null) {
            return list.length;
        } else {
            return 0;
        }
    }

    public final static <T> T getItemOrNull(T[] list, int position) {
        if (list != null && position >= 0 && position < list.length) {
            return list[position];
        } else {
            return null;
        }
    }

    public final static <T> T getItem(List<T> list, int position) {
        if (list != null) {
            // There is no bounds check; an out-of-range position lets list.get throw
            // IndexOutOfBoundsException. Only a null list gives null.
            return list.get(position);
        } else {
            return null;
        }
    }

    public final static <T> T removeSafe(List<T> list, int position) {
        // An invalid position or a null or empty list returns null instead of throwing.
        if (list != null && list.size() > 0 && position >= 0 && position < list.size()) {
            return list.remove(position);
        } else {
            return null;
        }
    }

    public final static <T> T getItemOrNull(List<T> list, int position) {
        // A null result is ambiguous: it is returned both for a bad position and for a stored null
        // element.
        if (list != null && list.size() > 0 && position >= 0 && position < list.size()) {
            return list.get(position);
        } else {
            return null;
        }
    }

    public final static <T> List<T> addAllItem(List<T> list, List<T> content) {
        if (list == null) {
            // A null list is replaced by a new ArrayList with capacity of at least 10 or the
            // content size, so the caller must use the returned list.
            final int initialLength = Math.max(size(content), 10);
            list = new ArrayList<T>(initialLength);
        }
        if (content != null) {
            list.addAll(content);
        }
        return list;
    }

    public final static <T> List<T> addAllItem(List<T> list, T[] content) {
        if (list == null) {
            final int initialLength = Math.max(size(content), 10);
            list = new ArrayList<T>(initialLength);
        }
        if (content != null) {
            list.addAll(Arrays.asList(content));
        }
        return list;
    }

    public final static <T> List<T> clearAndAddAllItem(List<T> list, List<T> content) {
        if (list == null) {
            final int initialLength = Math.max(size(content), 10);
            list = new ArrayList<T>(initialLength);
        } else {
            // The existing list is cleared in place, so every other holder of that reference sees
            // the new content.
            list.clear();
        }
        if (content != null) {
            list.addAll(content);
        }
        return list;
    }

    public final static <T> List<T> clearAndAddAllItem(List<T> list, T[] content) {
        if (list == null) {
            final int initialLength = Math.max(size(content), 10);
            list = new ArrayList<T>(initialLength);
        } else {
            list.clear();
        }
        if (content != null) {
            list.addAll(Arrays.asList(content));
        }
        return list;
    }

    public final static <T> List<T> addItem(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<T>();
        }
        list.add(item);
        return list;
    }

    public final static <T> List<T> addUniqueItem(List<T> list, T item) {
        if (list == null) {
            list = new ArrayList<T>();
            list.add(item);
        } else {
            // Uniqueness uses contains, which compares with equals; a null list always receives
            // the item.
            if (!list.contains(item)) {
                list.add(item);
            }
        }
        return list;
    }

    public final static <T> List<T> removeItem(List<T> list, T item) {
        if (list != null && item != null) {
            // Removes only the first equal element. When the list ends up empty, null is returned,
            // so callers must reassign from the result.
            list.remove(item);
            if (list.isEmpty()) {
                list = null;
            }
        }
        return list;
    }

    public final static <T> List<T> subList(List<T> list, int startIndex, int endIndex) {
        if (list != null) {
            int max = list.size();
            // Both indices are clamped into [0, size]: with size 5, (−2, 9) becomes (0, 5). A
            // start still greater than the end, such as (4, 2), makes subList throw. The result is
            // a view backed by the original list.
            startIndex = Math.min(Math.max(startIndex, 0), max);
            endIndex = Math.min(Math.max(endIndex, 0), max);
            return list.subList(startIndex, endIndex);
        } else {
            return null;
        }
    }

    public final static <T> T[] concat(T[] first, T[] second) {
        // Arrays.copyOf keeps the runtime component type of first, and both arrays must be
        // non-null.
        T[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public final static int[] intListToIntArray(final List<Integer> intList) {
        if (intList == null) {
            return EMPTY_INT_ARRAY;
        }
        int size = intList.size();
        int[] result = new int[size];
        for (int i = 0; i < intList.size(); i++) {
            // Unboxing a null element throws NullPointerException.
            result[i] = intList.get(i).intValue();
        }
        return result;
    }

    public final static List<Integer> intArrayToIntegerList(int[] intArray) {
        List<Integer> result;
        if (intArray == null) {
            // Null input yields a new mutable empty list rather than a shared instance.
            result = newEmptyList(0);
        } else {
            result = new ArrayList<Integer>(intArray.length);
            for (int i : intArray) {
                result.add(Integer.valueOf(i));
            }
        }
        return result;
    }

    public final static long[] longListToLongArray(final List<Long> longList) {
        if (longList == null) {
            return EMPTY_LONG_ARRAY;
        }
        int size = longList.size();
        long[] result = new long[size];
        for (int i = 0; i < longList.size(); i++) {
            result[i] = longList.get(i).longValue();
        }
        return result;
    }

    public final static List<Long> longArrayToLongList(long[] values) {
        List<Long> result;
        if (values == null) {
            result = newEmptyList(0);
        } else {
            result = new ArrayList<Long>(values.length);
            // Each long is boxed to a Long as the loop iterates.
            for (Long value : values) {
                result.add(value);
            }
        }
        return result;
    }

    public static final <T> List<T> asMutableList(T[] array) {
        List<T> list;
        int size = size(array);
        if (size > 0) {
            list = new ArrayList<T>(size);
            Collections.addAll(list, array);
        } else {
            // Null or empty input gives a fresh empty ArrayList with capacity 5; otherwise the
            // elements are copied into a new list.
            list = newEmptyList(5);
        }
        return list;
    }

    public static final <T> List<T> asInmutableList(T[] array) {
        if (array != null) {
            // Arrays.asList is a fixed-size view backed by the array: set writes through to the
            // array, and add or remove throw UnsupportedOperationException. The null branch, by
            // contrast, returns a mutable ArrayList.
            return Arrays.asList(array);
        } else {
            return newEmptyList(0);
        }
    }

    public static final <T> List<T> newEmptyList(int initialCapacity) {
        return new ArrayList<T>(initialCapacity);
    }

    public static final <T> List<T> removeRange(List<T> list, int startIndex, int endIndex) {
        List<T> result;
        int count = size(list);

        // Only the end index is clamped; a negative startIndex or one past endIndex makes subList
        // throw.
        endIndex = Math.min(endIndex, count);
        if (endIndex > 0) {
            List<T> view = list.subList(startIndex, endIndex);
            // The elements are copied out before clearing the subList view, which removes them
            // from the original list. For example, [a,b,c,d] with (1,3) returns [b,c] and leaves
            // [a,d]. A null list has count 0, so it returns an empty list.
            result = new ArrayList<T>(view);
            view.clear();
        } else {
            result = newEmptyList(0);
        }
        return result;
    }

    /**
     * Extracts elements from list that are of specified 'type'. The extracted elements are returned as list
     * defining elements with that 'type'.
     */
    @SuppressWarnings("unchecked")
    public final static <S, T extends S> List<T> toType(List<S> listToProcess, Class<T> type) {
        // listToProcess must be non-null. isInstance is false for null elements, so nulls are
        // dropped, and the unchecked cast matches each element's checked type.
        List<T> result = new ArrayList<T>(listToProcess.size());
        for (S l : listToProcess) {
            if (type.isInstance(l)) {
                result.add((T) l);
            }
        }
        return result;
    }
}
