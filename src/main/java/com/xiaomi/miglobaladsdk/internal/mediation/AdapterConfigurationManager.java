/*
 * Starts each selected ad network adapter. initialize either runs at once or queues the work on
 * DspConfigManager's task queue, holding the context only weakly. initWithAdapters merges
 * caller-supplied classes with the registry defaults and builds per-adapter extras and test
 * parameters. initAdapters then instantiates each class by reflection and hands it to
 * launchNetworkInit, which starts the network on a shared thread pool and registers the adapter
 * map with MiAdManager on the calling thread.
 */
package com.xiaomi.miglobaladsdk.internal.mediation;

import common.AdLog;
import common.ThreadPools;

import app.finder.startup.AppContext;

import android.content.Context;

import com.xiaomi.debug.TestModeManager;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkInitializationListener;
import com.xiaomi.miglobaladsdk.internal.AdConfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.session.SessionState;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.miglobaladsdk.report.AdReportHelper;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThrowableCaughtRunnable;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdapterConfigurationManager {
    private AdapterConfigurationManager() {
    }

    /**
     * Preconditions.checkNotNull only logs, so a null context still flows on to the adapters. When
     * the caller passes a set, the defaults are added into that same set, which changes the
     * caller's object; with null, the registry's set is used.
     */
    private void initWithAdapters(Context context, Set<String> adapterClasses, SdkInitializationListener listener) {
        Preconditions.checkNotNull(context);
        Set<String> defaultAdapterClasses = AdapterClassRegistry.getAdapterClasses();
        if (adapterClasses != null) {
            adapterClasses.addAll(defaultAdapterClasses);
        } else {
            adapterClasses = defaultAdapterClasses;
        }

        // Only the Columbus class gets default extras; testParams is null outside test mode.
        Map<String, Map<String, Object>> adaptersExtras = this.getDefaultAdapterExtras();
        Map<String, Object> testParams = this.getTestParams();
        this.initAdapters(context, adapterClasses, adaptersExtras, testParams, listener);
    }

    private void initAdapters(Context context, Set<String> adapterClasses, Map<String, Map<String, Object>> defaultAdaptersExtras, Map<String, Object> testParams, SdkInitializationListener listener) {
        if (adapterClasses == null) {
            AdLog.error("AdapterConfigurationManager", "AdapterConfigurationClasses is null");
            return;
        }

        // A class name that fails to instantiate or is blocked is logged and skipped, and the loop
        // goes on with the rest.
        for (String adapterConfigurationClass : adapterClasses) {
            AdLog.debugParts("AdapterConfigurationManager", "adapterConfigurationClass: ", adapterConfigurationClass);
            BaseAdapterConfiguration configuration = Commons.<BaseAdapterConfiguration>createObject(adapterConfigurationClass, BaseAdapterConfiguration.class);
            if (configuration == null || isAdapterBlocked(adapterConfigurationClass)) {
                AdLog.errorParts("AdapterConfigurationManager", "CreateObject fail: ", adapterConfigurationClass, " OR google LimitAd");
            } else {
                this.launchNetworkInit(context, this.mergeParams(adapterConfigurationClass, defaultAdaptersExtras, testParams), configuration);
            }
        }

        // The listener fires once all network inits have been submitted, not when they finish,
        // because initializeNetwork runs on the thread pool; the session-start report follows it.
        if (listener != null) {
            listener.onInitializationFinished();
        }

        AdReportHelper.reportEventSessionStart();
    }

    /**
     * If the weakly held context was collected before the queued task ran, the application context
     * from AppContext is used instead.
     */
    private void initFromReference(WeakReference<Context> contextWeakReference, Set<String> adapterClasses, SdkInitializationListener listener) {
        Context context = contextWeakReference.get();
        if (context == null) {
            context = AppContext.getContext();
        }

        this.initWithAdapters(context, adapterClasses, listener);
    }

    /**
     * When the config is not yet initialised, this returns immediately and the listener is called
     * later from the queued task.
     */
    public void initialize(Context context, Set<String> configurationClasses, SdkInitializationListener listener) {
        if (DspConfigManager.isInitialized()) {
            this.initWithAdapters(context, configurationClasses, listener);
        } else {
            // Defer until the config is ready; hold the context weakly meanwhile
            WeakReference<Context> weakReference = new WeakReference(context);
            DspConfigManager.getTaskQueue().enqueue(
                    () -> this.initFromReference(weakReference, configurationClasses, listener));
        }

    }

    /**
     * Extras are keyed by the full configuration class name, so mergeParams finds them with the
     * same string used in the adapter loop.
     */
    private Map<String, Map<String, Object>> getDefaultAdapterExtras() {
        Map<String, Map<String, Object>> adaptersExtras = new HashMap(3);
        final Map<String, Object> extras = new HashMap(5);
        extras.put("isLite", DspConfigManager.isLite());
        extras.put("mediationVersion", "5.12.0.0");
        String miAdapter = "com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration";
        adaptersExtras.put(miAdapter, extras);
        return adaptersExtras;
    }

    /**
     * Copies each key/value pair from the configuration's adapter map into
     * MiAdManager.addAdapterClass, logging each one.
     */
    private static void registerAdapterMap(BaseAdapterConfiguration adapterConfiguration) {
        Iterator<Map.Entry<String, String>> iteratorMap = adapterConfiguration.getAdapterMap().entrySet().iterator();

        while (iteratorMap.hasNext()) {
            Map.Entry<String, String> item = iteratorMap.next();
            AdLog.debugParts("AdapterConfigurationManager", "KEY: ", item.getKey(), " VALUE: ", item.getValue());
            MiAdManager.addAdapterClass(item.getKey(), item.getValue());
        }

    }

    /**
     * Returns a new map, never one of the inputs: this class's default extras overlaid by test
     * parameters, which win on duplicate keys. Example: Columbus in test mode gets isLite,
     * mediationVersion, isTest and testDid; any other class outside test mode gets null.
     */
    private Map<String, Object> mergeParams(String adapterName, Map<String, Map<String, Object>> defaultAdaptersExtras, Map<String, Object> testParams) {
        Map<String, Object> extras = null;
        Map<String, Object> defaultExtras;
        if (defaultAdaptersExtras != null && (defaultExtras = defaultAdaptersExtras.get(adapterName)) != null) {
            extras = new HashMap(defaultExtras);
        }
        if (testParams != null) {
            if (extras == null) {
                extras = new HashMap(testParams);
            } else {
                extras.putAll(testParams);
            }
        }
        return extras;
    }

    /**
     * Returns null unless test mode is on; in test mode the map holds isTest=true and the
     * advertising ID as testDid.
     */
    private Map<String, Object> getTestParams() {
        Map<String, Object> testParams = null;
        if (TestModeManager.getInstance().isTestMode()) {
            testParams = new HashMap(2);
            testParams.put("isTest", true);
            testParams.put("testDid", AdvertisingIdHelper.getInstance().getGAId());
        }
        return testParams;
    }

    /**
     * Network initialisation is handed to the executor, while registration runs immediately on the
     * caller's thread, so adapters can be registered before their network finishes initialising.
     */
    private void launchNetworkInit(final Context context, final Map<String, Object> extras, final BaseAdapterConfiguration configuration) {
        ThreadPools.executor.execute(new ThrowableCaughtRunnable("AdapterConfigurationManager", "initializeNetwork()") {
            @Override
            public void execute() {
                configuration.initializeNetwork(context, extras);
            }
        });
        registerAdapterMap(configuration);
    }

    // With limited ad tracking in session type 1, only the Columbus adapter may run
    private boolean isAdapterBlocked(String adapterConfigurationClassName) {
        // With tracking off, or with tracking on and any session type other than 1, no class is
        // blocked.
        if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
            if (SessionState.getSessionType() == 1) {
                if (!"com.xiaomi.mobileads.columbus.ColumbusAdapterConfiguration".equals(adapterConfigurationClassName)) {
                    return true;
                }
            }
        }

        return false;
    }

    public static AdapterConfigurationManager getInstance() {
        return AdapterConfigurationManager.InstanceHolder.getInstance();
    }

    /**
     * Uses the holder idiom: INSTANCE is created when this class is first initialised, which
     * getInstance triggers.
     */
    public abstract static class InstanceHolder {
        private static final AdapterConfigurationManager INSTANCE = new AdapterConfigurationManager();

        public static AdapterConfigurationManager getInstance() {
            return INSTANCE;
        }
    }

    public interface Callback {
        void onInitialized();
    }
}
