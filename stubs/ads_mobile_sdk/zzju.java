// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the SDK's component graph: the request dispatcher, one request builder per format, the
// request configuration, the icon correlators, the current activity and the web views the app
// registers; zzb(...) initializes it for an app and reports that init completed.
package ads_mobile_sdk;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import app.state.StatusValue;
import app.status.InitializationListener;

public final class zzju {
    public static final class Settings {
        public volatile StatusValue requestConfiguration;

        public void zzb(StatusValue configuration) {
            requestConfiguration = configuration;
        }
    }

    public static final class Correlators {
        public String zza() {
            return UUID.randomUUID().toString();
        }
    }

    public static final class Activities {
        public volatile WeakReference<Activity> current;
        public volatile zzcea state;

        public void zzd(Activity activity, zzcea state) {
            current = new WeakReference<>(activity);
            this.state = state;
        }
    }

    public static final class WebViews {
        public final List<WebView> registered = new CopyOnWriteArrayList<>();

        public void zza(WebView webView) {
            registered.add(webView);
        }
    }

    public static final class InitListeners {
        public void zza(InitializationListener listener) {
            if (listener != null) listener.onInitializationComplete(Collections::emptyMap);
        }
    }

    /** The SDK initialized for one app id. */
    public final class Initialized {
        public final Object config;

        Initialized(Object config) {
            this.config = config;
        }

        public Settings zze() { return settings; }
        public InitListeners zzc() { return new InitListeners(); }
    }

    private final zzko dispatcher = new zzko();
    private final WebViews webViews = new WebViews();
    private final Settings settings = new Settings();
    private final Correlators correlators = new Correlators();
    private final Activities activities = new Activities();

    public zzju zza() { return this; }
    public Initialized zzb(Context context, Object config, Class<?> adActivity) { return new Initialized(config); }
    public WebViews zzd() { return webViews; }
    public zzko zzc() { return dispatcher; }
    public Settings zze() { return settings; }
    public Correlators zzx() { return correlators; }
    public Activities zzw() { return activities; }
    public A6_2 zzf() { return new A6_2(); }
    public A6_2 zzh() { return new A6_2(); }
    public A6_2 zzj() { return new A6_2(); }
    public A6_2 zzl() { return new A6_2(); }
    public A6_2 zzr() { return new A6_2(); }
    public A6_2 zzt() { return new A6_2(); }
}
