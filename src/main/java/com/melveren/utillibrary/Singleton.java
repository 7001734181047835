package com.melveren.utillibrary;

/**
 * Lazily created single instance: the first get() calls create(), later calls return the same
 * object.
 */
public abstract class Singleton<T> {
    private T mInstance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            // A null from create() is not kept, so the next get() calls it again.
            if (mInstance == null) {
                mInstance = create();
            }
            return mInstance;
        }
    }
}
