package dji.common.bus;

import dji.thirdparty.rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * Stand-in for the DJI SDK's UILibEventBus: events posted with post(Object) reach every
 * Observable that register(Class) gave for their class.
 */
public class UILibEventBus {
    private static final UILibEventBus INSTANCE = new UILibEventBus();

    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static UILibEventBus getInstance() {
        return INSTANCE;
    }

    public <T> Observable<T> register(Class<T> eventType) {
        return new Observable<>(bus.ofType(eventType));
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
