/*
 * Loading the class registers Logger2.get() and a Dispatcher(4) with QuirkSettings.instance;
 * serviceLocator is a shared volatile slot.
 */
package startup;

import dispatch.Dispatcher;

import core.QuirkSettings;
import core.ComponentProvider;

import v5.Logger2;

public abstract class Bootstrap {
    static {
        QuirkSettings.instance.register(Logger2.get(), new Dispatcher(4));
    }

    public volatile static ComponentProvider serviceLocator;
}
