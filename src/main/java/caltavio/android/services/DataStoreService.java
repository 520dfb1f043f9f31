/*
 * Holds arbitrary objects in one process-wide sparse array keyed by the System.nanoTime value at
 * storage time, so a caller can pass the returned long key elsewhere and later fetch or remove the
 * object; every method is synchronized on the class and the array is created lazily on the first
 * store.
 */
package caltavio.android.services;

import android.support.v4.util.LongSparseArray;

/**
 * Keeps objects in memory under generated keys
 */
public class DataStoreService {
    private static LongSparseArray<Object> sStoredData;

    public synchronized static long store(Object data) {
        if(sStoredData == null) sStoredData = new LongSparseArray<>();

        long key = System.nanoTime();
        // A null object is not stored, but its key is still returned, so a later get or
        // getAndRemove with that key yields null.
        if(data != null) sStoredData.put(key, data);
        return key;
    }

    public synchronized static Object getAndRemove(long key) {
        Object o = null;
        if(sStoredData != null) {
            o = sStoredData.get(key);
            sStoredData.remove(key);
        }
        return o;
    }

    public synchronized static void remove(long key) {
        if(sStoredData != null) {
            sStoredData.remove(key);
        }
    }

    public synchronized static Object get(long key) {
        return sStoredData != null ? sStoredData.get(key) : null;
    }
}
