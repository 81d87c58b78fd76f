/*
 * Gives out one shared instance of the scheduler provider, created lazily on first call.
 */
package com.ellatia.anank.kmap.utils.schedulers;

/**
 * App 内唯一的调度器提供者。
 */
public class ScheProvider implements BaseSchedulerProvider {
    private static ScheProvider instance;

    private ScheProvider() {
    }

    /**
     * synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized BaseSchedulerProvider provideSchedulerProvider() {
        if (instance == null)
            instance = new ScheProvider();
        return instance;
    }
}
