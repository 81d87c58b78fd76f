package dji.thirdparty.rx.subscriptions;

import dji.thirdparty.rx.Subscription;

/** Stand-in for the DJI SDK's repackaged RxJava CompositeSubscription: wraps RxJava 1's own. */
public final class CompositeSubscription implements Subscription {
    private final rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();

    public void add(Subscription s) {
        subscriptions.add(s);
    }

    @Override
    public boolean isUnsubscribed() {
        return subscriptions.isUnsubscribed();
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }
}
