/*
 * Builds a RuntimeComponent from a Context that must be set first. The context is wrapped in one
 * InstanceProvider and stored as contextFactory, while the base, dispatcher, store and session
 * providers each go through CachingProvider.of. Fields of result are assigned and then read back
 * to feed later steps, so the assignments must stay in this order. PendingActions, PropertyBuffer,
 * MultiServiceProvider and ComponentHost are built from those providers and together make the
 * SearchSession that becomes the session provider.
 */
package app.icons;

import transport.DefaultSource;
import transport.RuntimeComponent;

import app.search7.SearchSession;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.sentry.MixedUiHelper;

import app.dispatch5.TaskDispatcher;
import app.dispatch5.PendingActions;
import app.config.DelegatingAdapter;
import app.media.MultiServiceProvider;
import app.zennorex.PropertyBuffer;
import app.finder.json.ComponentHost;

import inject.CachingProvider;
import inject.InstanceProvider;

import modules.IndexedProvider;

import provision.Provider;

import values.IntConstant;

/**
 * The member of IconLoaderFactory that nothing calls: a dependency-injection component built from
 * Firebase transport-runtime style providers, types no file holds. Kept here whole, left out of
 * the build.
 */
public class IconLoaderFactoryLib {
    /** The moved member, under the class name it was written for. */
    static final class IconLoaderFactory {
    /**
     * Must be non-null before buildComponent runs, which otherwise throws IllegalStateException
     * naming the Context class.
     */
    @Nullable
    public Context context;

    @NonNull
    public RuntimeComponent buildComponent() {
        // Read once into a local, so the null check and the wrapping below see the same context.
        Context context = this.context;
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        RuntimeComponent result = new RuntimeComponent();
        result.baseProvider = CachingProvider.of(DefaultSource.INSTANCE);
        // This one InstanceProvider backs every context-based dependency below, directly or
        // through result.contextFactory.
        InstanceProvider contextModule = new InstanceProvider(context);
        result.contextFactory = contextModule;
        IndexedProvider providesContextEventsProvider = new IndexedProvider(contextModule, 0);
        result.dispatcherProvider = CachingProvider.of(new TaskDispatcher(3, contextModule, providesContextEventsProvider));
        // Reads back the field assigned three lines up, so it is the same instance as
        // contextModule; moving this above that assignment would pass null onward.
        InstanceProvider contextFactory = result.contextFactory;
        result.adapter = new DelegatingAdapter(contextFactory);
        Provider contextStateProvider = CachingProvider.of(new IndexedProvider(contextFactory, 1));
        DelegatingAdapter adapter = result.adapter;
        Provider storeProvider = CachingProvider.of(new MixedUiHelper(6, adapter, contextStateProvider, false));
        // Stored on result and also reused below: PendingActions takes it once, PropertyBuffer
        // twice, MultiServiceProvider three times and ComponentHost twice.
        result.storeProvider = storeProvider;
        IntConstant constant = new IntConstant(7);
        InstanceProvider sharedContextFactory = result.contextFactory;
        PendingActions pendingActions = new PendingActions(sharedContextFactory, storeProvider, constant, 3);
        Provider baseProvider = result.baseProvider;
        Provider dispatcherProvider = result.dispatcherProvider;
        PropertyBuffer propertyBuffer = new PropertyBuffer(baseProvider, dispatcherProvider, pendingActions, storeProvider, storeProvider);
        MultiServiceProvider serviceProvider = new MultiServiceProvider(sharedContextFactory, dispatcherProvider, storeProvider, pendingActions, baseProvider, storeProvider, storeProvider, 3);
        ComponentHost componentHost = new ComponentHost(baseProvider, storeProvider, pendingActions, storeProvider);
        result.sessionProvider = CachingProvider.of(new SearchSession(propertyBuffer, serviceProvider, componentHost));

        return result;
    }
    }
}
