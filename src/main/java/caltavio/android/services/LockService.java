package caltavio.android.services;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton holder of a shared reentrant lock.
 */
public class LockService {
    private final ReentrantLock reentrantLock = new ReentrantLock();
    private static LockService sInstance;

    private LockService(){ /* */ }

    public static synchronized LockService get(){
        if(sInstance == null) sInstance = new LockService();
        return sInstance;
    }

    /**
     * Returns the shared lock used around request loading
     */
    public ReentrantLock getRequestLoaderLock() {
        // Every call on this instance returns the same lock. Because it is reentrant, each lock
        // call needs its own unlock.
        return reentrantLock;
    }
}
