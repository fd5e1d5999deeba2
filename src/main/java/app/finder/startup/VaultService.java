package app.finder.startup;

/**
 * The vault (the system assistant app's widget service) as the widget search reaches it through
 * VaultLocator. The search only checks that one is there; it calls nothing on it.
 */
public interface VaultService {
}
