package dji.thirdparty.rx;

/** Stand-in for the DJI SDK's repackaged RxJava Scheduler: holds the RxJava 1 scheduler it hands work to. */
public class Scheduler {
    final rx.Scheduler scheduler;

    public Scheduler(rx.Scheduler scheduler) {
        this.scheduler = scheduler;
    }
}
