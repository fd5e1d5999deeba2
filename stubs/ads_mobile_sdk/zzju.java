// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the SDK's component graph: the request dispatcher, one request builder per format, the
// request configuration, the icon correlators and the current activity.
package ads_mobile_sdk;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.UUID;

import z4.B_2;

public final class zzju {
    public static final class Settings {
        public volatile B_2 requestConfiguration;

        public void zzb(B_2 configuration) {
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

    private final zzko dispatcher = new zzko();
    private final Settings settings = new Settings();
    private final Correlators correlators = new Correlators();
    private final Activities activities = new Activities();

    public zzju zza() { return this; }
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
