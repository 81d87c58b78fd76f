package dji.thirdparty.rx.android.schedulers;

import dji.thirdparty.rx.Scheduler;

/** Stand-in for the DJI SDK's repackaged RxAndroid AndroidSchedulers: hands on to RxAndroid 1.2.1. */
public final class AndroidSchedulers {
    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return new Scheduler(rx.android.schedulers.AndroidSchedulers.mainThread());
    }
}
