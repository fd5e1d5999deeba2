package app.scheduler;

public abstract class AndroidSchedulers {

    public static final HandlerScheduler mainThreadScheduler;

    static {
        HandlerScheduler scheduler;
        // Any failure here is rethrown through Zb.b_2.a and aborts class initialization.
        try {
            scheduler = MainScheduler.mainScheduler;
            if (scheduler == null)
                throw new NullPointerException("Scheduler Callable returned null");

        } catch (Throwable e) {
            throw Zb.b_2.a(e);
        }

        mainThreadScheduler = scheduler;
    }
}
