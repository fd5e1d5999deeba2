/*
 * Wraps one untyped target and an int tag so a single class can serve as a settings reader, a
 * search settings result listener or an ad click listener. The constructor used decides what the
 * target holds, and each method casts the target to the type it needs. getGlobalFlag works only on
 * a ContentResolver target, such as the shared tag 21 instance. onResult needs the fragment
 * constructor, and onAdClicked needs a MultiImageHolder passed to the generic constructor.
 */
package app.tagged;

import app.finder.adapter.SearchResultAdapter;

import app.capability.ResultListener;

import android.content.ContentResolver;
import android.provider.Settings;

import app.search.settings.SearchSettingsFragment;

import app.search.base.AdClickListener;

import app.finder.json.MultiImageHolder;

import app.finder.startup.AppContext;

import app.finder.model.ListItem;

import app.settings.GlobalSettingsReader;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public class TaggedWrapper implements AdClickListener, ResultListener {
    public static volatile TaggedWrapper instance;

    // Selects which of the wrapped behaviours this instance performs.
    public final int tag;
    /**
     * Calling a method on an instance built for a different role throws ClassCastException.
     */
    public Object target;

    public TaggedWrapper(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * Only tags 12, 16 and 21 get a target here; every other tag leaves it null (the tags nothing
     * builds are in TaggedWrapperLib).
     */
    /** The PCC channel's result bytes (target). */
    public Object getData() {
        return target;
    }

    /**
     * Tag 21 reads AppContext.context, so that context must already be set.
     */
    public TaggedWrapper(int i) {
        this.tag = i;
        switch (i) {
            case 12:
                this.target = java.nio.ByteBuffer.allocate(8);
                break;
            case 16:
                this.target = new CountDownLatch(1);
                break;
            case 21:
                this.target = AppContext.context.getContentResolver();
                break;
            default:
                break;
        }
    }

    /**
     * Target stays null here whatever the flag is.
     */
    public TaggedWrapper(int i, boolean flag) {
        this.tag = i;
    }

    public TaggedWrapper(SearchSettingsFragment finderSearchFragment) {
        this.tag = 28;
        // A weak reference keeps this listener from holding the fragment in memory.
        this.target = new WeakReference(finderSearchFragment);
    }

    // Lazily creates the shared instance that reads global settings flags.
    public static TaggedWrapper getInstance() {
        if (instance == null) {
            // The second null check stops two threads that pass the first check from each building
            // an instance.
            synchronized (GlobalSettingsReader.class) {
                if (instance == null) {
                    instance = new TaggedWrapper(21);
                }
            }
        }
        return instance;
    }

    private final void ignoreError(Throwable th) {
    }

    public final boolean getGlobalFlag(String name, boolean enabled, boolean prefix) {
        // For example, name "x" with prefix true reads key "com.mi.finder.ui.home.x".
        String key = prefix ? "com.mi.finder.ui.home.".concat(name) : name;
        // Only a stored 1 gives true, so a stored 2 gives false. A missing key falls back to 1 or
        // 0 from enabled.
        return Settings.Global.getInt((ContentResolver) this.target, key, enabled ? 1 : 0) == 1;
    }

    @Override
    public void onResult(int i) {
        SearchSettingsFragment finderSearchFragment = (SearchSettingsFragment) ((WeakReference) this.target).get();
        // Returns quietly once the fragment has been collected.
        if (finderSearchFragment == null) {
            return;
        }
        // Zero or negative results leave the scopes unchanged, and a positive value is used as the
        // scope mask.
        if (i > 0) {
            int defaultScope = SearchSettingsFragment.DEFAULT_SCOPE;
            finderSearchFragment.resetScopesByMask(i);
        }
    }

    @Override
    public final void onAdClicked() {
        MultiImageHolder multiImageHolder = (MultiImageHolder) this.target;
        SearchResultAdapter searchResultAdapter = (SearchResultAdapter) multiImageHolder.primary;
        // Logs the adapter's source key first, then reports the click with the holder's secondary
        // item and value.
        SearchResultAdapter.logEvent(searchResultAdapter.getSourceKey());
        searchResultAdapter.reportClick((ListItem) multiImageHolder.secondary, multiImageHolder.value);
    }
}
