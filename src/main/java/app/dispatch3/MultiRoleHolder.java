/*
 * Reuses one class for unrelated roles chosen by kind, with the untyped fields source, target and
 * extra holding different objects depending on the constructor. Kind 4 implements ImageTypeReader:
 * source is an InputStreamRewinder, target the ArrayPool and extra the header-parser list. Each
 * read rewinds the stream first, so orientation, type and decoding can be called one after another
 * on a single stream. Kind 0, built by getInstance, holds the application context and an unlock
 * receiver for register. Kind 9 lazily builds and caches a StateHandler array from a
 * FinderStateManager, and kind 1 links class entries that toString prints. Each method works only
 * for the kind whose constructor set the fields it casts.
 */
package app.dispatch3;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.ImageHeaderParserUtils;
import com.bumptech.glide.load.data.InputStreamRewinder;

import imaging.ImageTypeReader;

import com.bumptech.glide.util.Preconditions;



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
import com.google.android.gms.internal.consent_sdk.Provider;
import com.xiaomi.onetrack.MiscHelpers;

import app.finder4.FinderStateManager;

import app.finder.startup.AppContext;


import app.flags.ConnectionFlagSupplier;
import app.flags.EventLogger;


import app.featureconfig.FeatureSettings;



import app.dispatch4.BranchState;
import app.dispatch4.StateHandler;



import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MultiRoleHolder implements ImageTypeReader {
    /**
     * Set only by getInstance; volatile lets the double-checked read see a fully built object from
     * any thread.
     */
    public static volatile MultiRoleHolder instance;

    /**
     * What each of these three fields holds depends on kind; see the constructors.
     */
    public Object source;
    public Object target;
    public Object extra;

    public final int kind;

    /**
     * Stores the values as given and does not check that kind matches the objects passed.
     */
    public MultiRoleHolder(Object source, Object target, Object extra, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
        this.extra = extra;
    }

    /**
     * A kind-1 chain entry whose source is the parent entry (null at the root) and whose target is
     * the class; extra stays null, which toString reports as 0 self-refs.
     */
    public MultiRoleHolder(MultiRoleHolder parent, Class cls) {
        this.kind = 1;
        this.source = parent;
        this.target = cls;
    }

    /**
     * Kind 9 leaves target null, so collectEvents builds the handler array on its first call;
     * extra starts at NONE_STATE.
     */
    public MultiRoleHolder(FinderStateManager stateManager) {
        this.kind = 9;
        BranchState branchState = BranchState.NONE_STATE;
        new Handler(Looper.getMainLooper());
        this.source = stateManager;
        this.extra = branchState;
    }

    public MultiRoleHolder(InputStream inputStream, ArrayList arrayList, ArrayPool arrayPool) {
        this.kind = 4;
        // Preconditions throws if the pool or the parser list is null, and this happens before the
        // stream is wrapped in a rewinder that shares the same pool.
        Preconditions.checkNotNull(arrayPool, "Argument must not be null");
        this.target = arrayPool;
        Preconditions.checkNotNull(arrayList, "Argument must not be null");
        this.extra = arrayList;
        this.source = new InputStreamRewinder(inputStream, arrayPool);
    }

    public MultiRoleHolder(Class source, Collection target) {
        // Kind 12 starts extra as an empty list that this class never fills.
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

    /**
     * Kind 0: keeps listener and registers the unlock receiver, which starts the finder SDK once the
     * user unlocks and then unregisters itself.
     */
    public final void register(Object listener) {
        // Relies on source being the Context and extra the receiver set by the int constructor; a
        // kind-2 holder has neither.
        this.target = listener;
        ((Context) this.source).registerReceiver((SystemEventReceiver) this.extra,
                new IntentFilter(Intent.ACTION_USER_UNLOCKED));
    }

    public static MultiRoleHolder getInstance() {
        // The first check avoids locking once the instance exists, and the second, inside the
        // lock, stops two threads from each creating one.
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
        // Rewinding to the start before each parse lets the reads run in any order on the same
        // stream.
        InputStream imageStream = ((InputStreamRewinder) this.source).rewindAndGet();
        return ImageHeaderParserUtils.getOrientation((ArrayList) this.extra, imageStream, (ArrayPool) this.target);
    }

    @Override
    public final Bitmap decodeBitmap(BitmapFactory.Options options) {
        InputStream imageStream;
        try {
            // A failed rewind returns null here, whereas getOrientation and getImageType pass the
            // IOException on.
            imageStream = ((InputStreamRewinder) this.source).rewindAndGet();
        } catch (IOException e) {
            return null;
        }
        return BitmapFactory.decodeStream(imageStream, null, options);
    }

    public final StateHandler[] collectEvents() {
        // The array is built once, in the order search container, list container, keyboard
        // controller, list state, state controller; later changes to the manager's fields do not
        // reach the cached array.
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

    @Override
    public final String toString() {
        // Only kind 1 has custom text: it walks from this entry up through its parents. For
        // example, an Integer entry whose parent is a String entry, both with null extra, prints
        // "[ClassStack (self-refs: 0) java.lang.Integer java.lang.String]".
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder("[ClassStack (self-refs: ");
                Object obj = this.extra;
                sb.append(obj == null ? "0" : String.valueOf(((ArrayList) obj).size()));
                sb.append(')');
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
