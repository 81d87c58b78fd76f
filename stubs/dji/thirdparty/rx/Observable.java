/*
 * Unlike the SDK's Observable, only interval, observeOn and onNext-only subscribe exist; each
 * wraps an RxJava 1 call.
 */
package dji.thirdparty.rx;

import java.util.concurrent.TimeUnit;

import dji.thirdparty.rx.functions.Action1;

/**
 * Stand-in for the DJI SDK's repackaged RxJava Observable: a thin wrapper that hands its work on
 * to an RxJava 1.3.8 Observable.
 */
public class Observable<T> {
    private final rx.Observable<T> source;

    public Observable(rx.Observable<T> source) {
        this.source = source;
    }

    public static Observable<Long> interval(long interval, TimeUnit unit) {
        return new Observable<>(rx.Observable.interval(interval, unit));
    }

    public final Observable<T> observeOn(Scheduler scheduler) {
        return new Observable<>(source.observeOn(scheduler.scheduler));
    }

    public final Subscription subscribe(Action1<? super T> onNext) {
        final rx.Subscription s = source.subscribe(onNext);
        return new Subscription() {
            @Override
            public void unsubscribe() {
                s.unsubscribe();
            }

            @Override
            public boolean isUnsubscribed() {
                return s.isUnsubscribed();
            }
        };
    }
}
