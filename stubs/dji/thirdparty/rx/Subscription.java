package dji.thirdparty.rx;

/** Stand-in for the DJI SDK's repackaged RxJava Subscription: RxJava 1's own under this name. */
public interface Subscription extends rx.Subscription {
}
