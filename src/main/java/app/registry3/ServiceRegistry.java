/*
 * Builds one static registry when the class loads. It maps ServiceRegistry and LoadTask to the
 * shared ContactHashes handler and wraps the result in a DelegatingAdapter.
 */
package app.registry3;

import app.config.DelegatingAdapter;
import app.encoding.RegistryBuilder;

public abstract class ServiceRegistry {

    public static final DelegatingAdapter registry;

    static {
        RegistryBuilder builder = new RegistryBuilder();
        ContactHashes handler = ContactHashes.INSTANCE;
        builder.register(ServiceRegistry.class, handler);
        builder.register(LoadTask.class, handler);
        registry = new DelegatingAdapter(builder);
    }
}
