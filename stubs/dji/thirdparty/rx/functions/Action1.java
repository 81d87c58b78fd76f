package dji.thirdparty.rx.functions;

/** Stand-in for the DJI SDK's repackaged RxJava Action1: RxJava 1's own Action1 under this name. */
public interface Action1<T> extends rx.functions.Action1<T> {
}
