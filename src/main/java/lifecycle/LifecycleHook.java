package lifecycle;

/** Hooks run as a component attaches a listener, starts and is destroyed. */
public interface LifecycleHook {
    void onAttachListener(AttachListener observer);

    void onStartHook();

    void onDestroyHook();
}
