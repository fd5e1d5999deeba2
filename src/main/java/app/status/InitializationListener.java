package app.status;

/**
 * Told when the ads SDK has started all of its adapters.
 */
public interface InitializationListener {
    void onInitializationComplete(AdapterStatusProvider adapterStatusProvider);
}
