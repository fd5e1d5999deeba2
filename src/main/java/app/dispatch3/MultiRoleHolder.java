package app.dispatch3;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;

import widgets.AdCache;

import widgets.ContentLoader;

import imaging.ImageTypeReader;

import com.bumptech.glide.util.Preconditions;

import measure.Measurement;

import sizing.ChildMeasurer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.ImageHeaderParser;
import com.google.android.gms.internal.consent_sdk.G2_2;
import com.google.android.gms.internal.consent_sdk.G_2;
import com.google.android.gms.internal.consent_sdk.H_2;
import com.google.android.gms.internal.consent_sdk.J_2;
import com.google.android.gms.internal.consent_sdk.i3_2;
import com.google.android.gms.internal.consent_sdk.j3_2;
import com.google.android.gms.internal.consent_sdk.w1_2;
import com.xiaomi.onetrack.a_2;

import app.finder4.FinderStateManager;

import app.finder.startup.AppContext;

import io.branch.search.internal.workflow.action.BestMatchClickHandler;

import concurrency.ExecutionContext;

import app.flags.ConnectionFlagSupplier;
import app.flags.EventLogger;

import app.model2.Channel2;

import app.featureconfig.FeatureSettings;

import app.sessions.AppDetails;

import executors.Executor2;

import app.dispatch4.BranchState;
import app.dispatch4.StateHandler;

import grouping.ItemGroup;

import consent.ConsentBundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The meaning of source, target and extra depends on kind, which is fixed by the constructor used.
 * Each method casts the fields for one kind, so calling it on another kind throws
 * ClassCastException.
 */
public final class MultiRoleHolder implements ImageTypeReader, j3_2 {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile MultiRoleHolder instance;

    public Object source;
    public Object target;
    public Object extra;

    public final int kind;

    public MultiRoleHolder(Object source, Object target, Object extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Kind 3: source collects the widgets for collectBarrierWidgets, target is reused by every
     * measureChild call, and extra is the container relaid out by layoutChild.
     */
    public MultiRoleHolder(AdCache adCache) {
        this.kind = 3;
        this.source = new ArrayList();
        this.target = new Measurement();
        this.extra = adCache;
    }

    public MultiRoleHolder(Context context) {
        this.kind = 10;
        this.source = new Object();
        this.extra = new HashMap();
        this.target = new BestMatchClickHandler(this, context);
    }

    /**
     * Kind 1 forms a chain through source to the parent. toString walks it until a null source,
     * and a null extra reports 0 self-refs.
     */
    public MultiRoleHolder(MultiRoleHolder parent, Class cls) {
        this.kind = 1;
        this.source = parent;
        this.target = cls;
    }

    /**
     * Kind 9 leaves target null so collectEvents builds it on first use.
     */
    public MultiRoleHolder(FinderStateManager stateManager) {
        this.kind = 9;
        BranchState branchState = BranchState.NONE_STATE;
        new Handler(Looper.getMainLooper());
        this.source = stateManager;
        this.extra = branchState;
    }

    public MultiRoleHolder(androidx.viewpager2.adapter.a adapter, Fragment fragment, FrameLayout frameLayout) {
        this.kind = 7;
        this.extra = adapter;
        this.source = fragment;
        this.target = frameLayout;
    }

    /**
     * Kind 6: extra is the host authority used by settingsUrl.
     */
    public MultiRoleHolder(AppDetails appDetails, ExecutionContext executionContext) {
        this.kind = 6;
        this.source = appDetails;
        this.target = executionContext;
        this.extra = "firebase-settings.crashlytics.com";
    }

    public MultiRoleHolder(Executor2 executor2) {
        this.kind = 13;
        this.target = new AtomicBoolean(true);
        this.extra = executor2;
    }

    /**
     * Null checks run before each field is stored, so a null pool or list fails here rather than
     * in a later read.
     */
    public MultiRoleHolder(InputStream inputStream, ArrayList arrayList, ArrayPool arrayPool) {
        this.kind = 4;
        Preconditions.checkNotNull(arrayPool, "Argument must not be null");
        this.target = arrayPool;
        Preconditions.checkNotNull(arrayList, "Argument must not be null");
        this.extra = arrayList;
        this.source = new InputStreamRewinder(inputStream, arrayPool);
    }

    public MultiRoleHolder(Channel2 taskWrapper, ConnectionFlagSupplier service, EventLogger threadFactory, FeatureSettings config) {
        this.kind = 5;
        this.source = taskWrapper;
        this.target = threadFactory;
        this.extra = config;
    }

    /**
     * Kind 12: extra starts with no groups, so addItem first adds straight into target.
     */
    public MultiRoleHolder(Class source, Collection target) {
        this.kind = 12;
        this.extra = new ArrayList();
        this.source = source;
        this.target = target;
    }

    /**
     * Kind 2 leaves every field null. Every other kind, including 0 from getInstance, gets a
     * user-unlock receiver and AppContext.current.
     */
    public MultiRoleHolder(int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                break;
            default:
                this.extra = new SystemEventReceiver(this, 0);
                this.source = AppContext.current;
                break;
        }
    }

    public static final URL settingsUrl(MultiRoleHolder holder) throws MalformedURLException {
        Uri.Builder builder = new Uri.Builder().scheme("https").authority((String) holder.extra).appendPath("spi").appendPath("v2").appendPath("platforms").appendPath("android").appendPath("gmp").appendPath(((AppDetails) holder.source).appId).appendPath("settings").appendQueryParameter("build_version", ((AppDetails) holder.source).versionDetails.buildVersion).appendQueryParameter("display_version", ((AppDetails) holder.source).versionDetails.displayVersion);
        return new URL(builder.build().toString());
    }

    /**
     * Kind 0: keeps listener and registers the unlock receiver, which starts the finder SDK once the
     * user unlocks and then unregisters itself.
     */
    public final void register(Object listener) {
        this.target = listener;
        ((Context) this.source).registerReceiver((SystemEventReceiver) this.extra,
                new IntentFilter(Intent.ACTION_USER_UNLOCKED));
    }

    public static MultiRoleHolder getInstance() {
        if (instance == null) {
            synchronized (MultiRoleHolder.class) {
                if (instance == null) {
                    instance = new MultiRoleHolder(0);
                }
            }
        }
        return instance;
    }

    @Override
    public final int getOrientation() throws IOException {
        // The stream is reset before every read so repeated calls do not continue from where the
        // last read stopped.
        InputStream imageStream = ((InputStreamRewinder) this.source).rewindAndGet();
        return ImageHeaderParserUtils.getOrientation((ArrayList) this.extra, imageStream, (ArrayPool) this.target);
    }

    @Override
    public final Bitmap decodeBitmap(BitmapFactory.Options options) {
        InputStream imageStream;
        try {
            imageStream = ((InputStreamRewinder) this.source).rewindAndGet();
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeStream(imageStream, null, options);
    }

    public final void addItem(Object obj) {
        ArrayList groups = (ArrayList) this.extra;
        // With no group in extra the item goes to target. Otherwise it goes into the ItemGroup
        // returned by a_2.f.
        if (groups.isEmpty()) {
            ((Collection) this.target).add(obj);
        } else {
            ((ItemGroup) a_2.f(1, groups)).items.add(obj);
        }
    }

    /**
     * Built once and cached in target, always in the same five-component order. Callers share the
     * returned array.
     */
    public final StateHandler[] collectEvents() {
        if (((StateHandler[]) this.target) == null) {
            ArrayList arrayList = new ArrayList();
            FinderStateManager stateManager = (FinderStateManager) this.source;
            arrayList.add(stateManager.searchContainer);
            arrayList.add(stateManager.listContainer);
            arrayList.add(stateManager.keyboardController);
            arrayList.add(stateManager.listState);
            arrayList.add(stateManager.stateController);
            this.target = (StateHandler[]) arrayList.toArray(new StateHandler[arrayList.size()]);
        }
        return (StateHandler[]) this.target;
    }

    @Override
    public final void limitToBuffer() {
        ((InputStreamRewinder) this.source).fixMarkLimits();
    }

    @Override
    public final ImageHeaderParser.ImageType getImageType() throws IOException {
        InputStream imageStream = ((InputStreamRewinder) this.source).rewindAndGet();
        return ImageHeaderParserUtils.getType((ArrayList) this.extra, imageStream, (ArrayPool) this.target);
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
        boolean horizontalMatch = horizontalMode == 3;
        boolean verticalMatch = measurement.verticalMode == 3;
        int horizontalRatio = (horizontalMatch && contentLoader.dimensionRatio > 0.0f) ? 1 : 0;
        int verticalRatio = (verticalMatch && contentLoader.dimensionRatio > 0.0f) ? 1 : 0;
        int[] matchModes = contentLoader.matchModes;
        // A dimension in mode 3 with a positive ratio and match mode 4 is passed to the measurer
        // as mode 1. The loader's own modes are not changed.
        if (horizontalRatio != 0 && matchModes[0] == 4) {
            measurement.horizontalMode = 1;
        }
        if (verticalRatio != 0 && matchModes[1] == 4) {
            measurement.verticalMode = 1;
        }
        measurer.measure(contentLoader, measurement);
        contentLoader.setWidth(measurement.measuredWidth);
        contentLoader.setHeight(measurement.measuredHeight);
        contentLoader.baselineEnabled = measurement.hasBaseline;
        contentLoader.setBaseline(measurement.measuredBaseline);
        // Strategy goes back to 0 after measuring. needsRemeasure stays false unless the measurer
        // sets it.
        measurement.strategy = 0;
        return measurement.needsRemeasure;
    }

    public final void layoutChild(AdCache adCache, int level, int width, int height) {
        int minWidth = adCache.minWidth;
        int minHeight = adCache.minHeight;
        // Minimums are zeroed so setWidth and setHeight run with no minimum, then restored, with
        // negative values stored as 0.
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
        AdCache container = (AdCache) this.extra;
        container.optimizationLevel = level;
        container.relayout();
    }

    @Override
    public final ConsentBundle zzb() {
        Application application = (Application) ((G2_2) this.source).h;
        com.google.android.gms.internal.consent_sdk.f_2 firstDependency = (com.google.android.gms.internal.consent_sdk.f_2) ((i3_2) this.target).zzb();
        w1_2 secondDependency = (w1_2) ((i3_2) this.extra).zzb();
        G_2 holder = H_2.b;
        J_2.c(holder);
        return new ConsentBundle(application, firstDependency, secondDependency, holder);
    }

    public final void collectBarrierWidgets(AdCache adCache) {
        ArrayList arrayList = (ArrayList) this.source;
        // Refilled on every call with children in mode 3 on either axis. The graph is marked dirty
        // even when none match.
        arrayList.clear();
        int size = adCache.children.size();
        for (int i = 0; i < size; i++) {
            ContentLoader contentLoader = (ContentLoader) adCache.children.get(i);
            int[] modes = contentLoader.dimensionModes;
            if (modes[0] == 3 || modes[1] == 3) {
                arrayList.add(contentLoader);
            }
        }
        adCache.graph.dirty = true;
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder("[ClassStack (self-refs: ");
                Object obj = this.extra;
                sb.append(obj == null ? "0" : String.valueOf(((ArrayList) obj).size()));
                sb.append(')');
                // Walks from this holder to the root, e.g. B whose parent holds A gives
                // "[ClassStack (self-refs: 0) B A]".
                for (MultiRoleHolder holder = this; holder != null; holder = (MultiRoleHolder) holder.source) {
                    sb.append(' ').append(((Class) holder.target).getName());
                }
                sb.append(']');
                return sb.toString();
            default:
                return super.toString();
        }
    }
}
