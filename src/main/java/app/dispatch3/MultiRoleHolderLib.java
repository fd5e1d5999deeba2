/*
 * A holder whose four Object fields mean something different in each role, fixed by which
 * constructor ran and recorded in kind. Each method casts the fields to the types its role
 * expects, so a method called on a holder from another constructor throws ClassCastException. In
 * the kind 3 role, source, target and extra work together: collectBarrierWidgets fills the source
 * list, measureChild reuses the target Measurement for every child, and layoutChild relayouts the
 * AdCache in extra.
 */
package app.dispatch3;

import measure.Measurement;
import sizing.ChildMeasurer;
import com.google.android.gms.internal.consent_sdk.G2_2;
import com.google.android.gms.internal.consent_sdk.G_2;
import com.google.android.gms.internal.consent_sdk.H_2;
import com.google.android.gms.internal.consent_sdk.J_2;
import com.google.android.gms.internal.consent_sdk.i3_2;
import com.google.android.gms.internal.consent_sdk.Provider;
import com.google.android.gms.internal.consent_sdk.w1_2;
import concurrency.ExecutionContext;
import app.model2.Channel2;
import app.sessions.AppDetails;
import executors.Executor2;
import grouping.ItemGroup;
import consent.ConsentBundle;
import com.xiaomi.onetrack.MiscHelpers;
import widgets.AdCache;
import widgets.ContentLoader;
import app.flags.ConnectionFlagSupplier;
import app.flags.EventLogger;
import app.featureconfig.FeatureSettings;
import android.app.Application;
import android.net.Uri;
import android.widget.FrameLayout;
import androidx.fragment.app.Fragment;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import android.content.Context;
import io.branch.search.internal.workflow.action.BestMatchClickHandler;

/**
 * The roles of MultiRoleHolder that nothing in the app creates or calls (ConstraintLayout's child
 * measuring, a consent SDK provider, Crashlytics' settings URL, a grouped-item collector and other
 * library roles), moved whole; `implements Provider` went with zzb().
 */
public final class MultiRoleHolderLib implements Provider {
    public int kind;
    public Object source;
    public Object target;
    public Object extra;

    public MultiRoleHolderLib(Context context) {
        this.kind = 10;
        this.source = new Object();
        this.extra = new HashMap();
        // The click handler is given this holder, with source and extra already set before it is
        // built.
        this.target = new BestMatchClickHandler(this, context);
    }

    public MultiRoleHolderLib(AdCache adCache) {
        this.kind = 3;
        this.source = new ArrayList();
        this.target = new Measurement();
        this.extra = adCache;
    }

    public MultiRoleHolderLib(androidx.viewpager2.adapter.a adapter, Fragment fragment, FrameLayout frameLayout) {
        this.kind = 7;
        this.extra = adapter;
        this.source = fragment;
        this.target = frameLayout;
    }

    public MultiRoleHolderLib(AppDetails appDetails, ExecutionContext executionContext) {
        this.kind = 6;
        this.source = appDetails;
        this.target = executionContext;
        // extra holds the host that settingsUrl uses as the URL authority, and source supplies the
        // app id and both version strings.
        this.extra = "firebase-settings.crashlytics.com";
    }

    public MultiRoleHolderLib(Executor2 executor2) {
        this.kind = 13;
        this.target = new AtomicBoolean(true);
        this.extra = executor2;
    }

    public MultiRoleHolderLib(Channel2 taskWrapper, ConnectionFlagSupplier service, EventLogger threadFactory, FeatureSettings config) {
        this.kind = 5;
        this.source = taskWrapper;
        this.target = threadFactory;
        this.extra = config;
    }

    public static final URL settingsUrl(MultiRoleHolder holder) throws MalformedURLException {
        // appendPath and appendQueryParameter percent-encode their values, so an app id or version
        // containing a slash or space stays inside its own segment or parameter.
        Uri.Builder builder = new Uri.Builder().scheme("https").authority((String) holder.extra).appendPath("spi").appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp").appendPath(((AppDetails) holder.source).appId).appendPath("settings").appendQueryParameter("build_version", ((AppDetails) holder.source).versionDetails.buildVersion).appendQueryParameter("display_version", ((AppDetails) holder.source).versionDetails.displayVersion);
        return new URL(builder.build().toString());
    }

    public final void addItem(Object obj) {
        // extra must hold a list of groups here; target only needs to be a Collection when that
        // list is empty.
        ArrayList groups = (ArrayList) this.extra;
        // With no group in extra the item goes to target. Otherwise it goes into the ItemGroup
        // returned by MiscHelpers.f.
        if (groups.isEmpty()) {
            ((Collection) this.target).add(obj);
        } else {
            ((ItemGroup) MiscHelpers.fromEnd(1, groups)).items.add(obj);
        }
    }

    public final boolean measureChild(int strategy, ContentLoader contentLoader, ChildMeasurer measurer) {
        Measurement measurement = (Measurement) this.target;
        int[] modes = contentLoader.dimensionModes;
        measurement.horizontalMode = modes[0];
        measurement.verticalMode = modes[1];
        measurement.width = contentLoader.getWidth();
        measurement.height = contentLoader.getHeight();
        measurement.needsRemeasure = false;
        measurement.strategy = strategy;
        int horizontalMode = measurement.horizontalMode;
        // Only a dimension in mode 3 with a positive dimensionRatio can be switched. For example,
        // modes {3, 0}, ratio 1.5 and matchModes {4, 0} turn the horizontal mode into 1 and leave
        // the vertical at 0, while a ratio of 0 leaves the horizontal at 3.
        boolean horizontalMatch = horizontalMode == 3;
        boolean verticalMatch = measurement.verticalMode == 3;
        int horizontalRatio = (horizontalMatch && contentLoader.dimensionRatio > 0.0f) ? 1 : 0;
        int verticalRatio = (verticalMatch && contentLoader.dimensionRatio > 0.0f) ? 1 : 0;
        int[] matchModes = contentLoader.matchModes;
        if (horizontalRatio != 0 && matchModes[0] == 4) {
            measurement.horizontalMode = 1;
        }
        if (verticalRatio != 0 && matchModes[1] == 4) {
            measurement.verticalMode = 1;
        }
        // Whatever the measurer leaves in measuredWidth, measuredHeight, hasBaseline and
        // measuredBaseline is copied back onto the child. The return value is false unless the
        // measurer set needsRemeasure, since it was cleared above.
        measurer.measure(contentLoader, measurement);
        contentLoader.setWidth(measurement.measuredWidth);
        contentLoader.setHeight(measurement.measuredHeight);
        contentLoader.baselineEnabled = measurement.hasBaseline;
        contentLoader.setBaseline(measurement.measuredBaseline);
        measurement.strategy = 0;
        return measurement.needsRemeasure;
    }

    public final void layoutChild(AdCache adCache, int level, int width, int height) {
        int minWidth = adCache.minWidth;
        int minHeight = adCache.minHeight;
        // The minimums are zeroed while the new width and height are set, then put back, with a
        // negative one restored as 0: a saved minWidth of -5 returns as 0, one of 40 as 40.
        adCache.minWidth = 0;
        adCache.minHeight = 0;
        adCache.setWidth(width);
        adCache.setHeight(height);
        if (minWidth < 0) {
            adCache.minWidth = 0;
        } else {
            adCache.minWidth = minWidth;
        }
        if (minHeight < 0) {
            adCache.minHeight = 0;
        } else {
            adCache.minHeight = minHeight;
        }
        // The level and relayout go to the AdCache in extra whatever adCache was passed in; the
        // passed one only gets its size and minimums.
        AdCache container = (AdCache) this.extra;
        container.optimizationLevel = level;
        container.relayout();
    }

    @Override
    public final ConsentBundle zzb() {
        Application application = (Application) ((G2_2) this.source).h;
        // target and extra are both asked through zzb on every call, so each bundle gets what
        // those providers return at that time; the application comes from the h field of source.
        com.google.android.gms.internal.consent_sdk.f_2 firstDependency = (com.google.android.gms.internal.consent_sdk.f_2) ((i3_2) this.target).zzb();
        w1_2 secondDependency = (w1_2) ((i3_2) this.extra).zzb();
        G_2 holder = H_2.b;
        J_2.c(holder);
        return new ConsentBundle(application, firstDependency, secondDependency, holder);
    }

    public final void collectBarrierWidgets(AdCache adCache) {
        ArrayList arrayList = (ArrayList) this.source;
        // The source list is cleared first, so it holds only this pass's children.
        arrayList.clear();
        int size = adCache.children.size();
        for (int i = 0; i < size; i++) {
            ContentLoader contentLoader = (ContentLoader) adCache.children.get(i);
            int[] modes = contentLoader.dimensionModes;
            // A child is kept if either dimension mode is 3: of children with modes {3, 1}, {1, 1}
            // and {1, 3}, the first and third are kept.
            if (modes[0] == 3 || modes[1] == 3) {
                arrayList.add(contentLoader);
            }
        }
        // The graph is marked dirty even when no child was collected.
        adCache.graph.dirty = true;
    }
}
