/*
 * One class with three modes chosen by the constructor, each storing something different in the
 * views field. Kind 1, or any unknown kind, holds a weak set of lifecycle listeners and acts as a
 * Lifecycle. Kind 2 holds a list of views, starts active, and drives Folme fades and visibility
 * changes on them. The two-argument constructor holds a result handler and reports lists to it.
 * Each method casts views to one mode's type, so calling it on an object built for another mode
 * throws ClassCastException.
 */
package app.search6;

import app.attach.AttachStateListener;

import com.bumptech.glide.util.Util;

import android.view.View;

import app.finder.json.MultiImageHolder;
import app.finder.search.SearchResultHandler;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public final class ViewFader implements Lifecycle {
    /**
     * Holds the weak listener set, the view list or the result handler, depending on the
     * constructor.
     */
    public Object views;
    /**
     * Once set, the animation methods return early. In result mode this field carries the
     * request-pending flag instead.
     */
    public boolean destroyed = false;
    /**
     * True only in view-list mode. When false, the animations target alpha 0 and reportResult does
     * its work.
     */
    public boolean active = false;

    public ViewFader(int kind) {
        switch (kind) {
            case 1:
            default:
                this.views = Collections.newSetFromMap(new WeakHashMap());
                break;
            case 2:
                this.views = new ArrayList();
                this.active = true;
                break;
        }
    }

    /**
     * Does nothing in view-list mode. Otherwise the status comes from the pending flag and the
     * list: null gives 2 if pending or 6 if not, an empty list gives 20 or 21, and a non-empty
     * list gives 1 or 5. For example, a pending request with [a, b] reports status 1 with an empty
     * message.
     */
    public void reportResult(List results) {
        int status;
        if (this.active) {
            return;
        }
        SearchResultHandler callback = (SearchResultHandler) this.views;
        if (callback != null) {
            boolean pending = this.destroyed;
            if (results == null) {
                status = pending ? 2 : 6;
            } else if (results.isEmpty()) {
                status = pending ? 20 : 21;
            } else {
                status = pending ? 1 : 5;
            }
            callback.onResult(new MultiImageHolder(status, "", results));
        }
    }

    /** The settings search's name for reportResult. */
    public void onResult(List results) {
        reportResult(results);
    }

    public void animateTo(float alpha, int translationY, AnimConfig config) {
        if (this.destroyed) {
            return;
        }
        // An inactive fader always animates toward alpha 0, whatever alpha is passed in.
        float alphaVal = this.active ? alpha : 0.0f;
        AnimState animState = new AnimState("to").add(ViewProperty.ALPHA, alphaVal).add(ViewProperty.TRANSLATION_X, 0).add(ViewProperty.TRANSLATION_Y, translationY);
        Iterator it = ((ArrayList) this.views).iterator();
        while (it.hasNext()) {
            View view = (View) it.next();
            // Detached views are skipped, and a view already at the target gets no new animation.
            // For example, alpha 1 and y 0 on a view at alpha 1, x 0, y 0 does nothing.
            if (view.isAttachedToWindow() && (view.getAlpha() != alphaVal || view.getTranslationX() != 0 || view.getTranslationY() != translationY)) {
                Folme.useAt(view).state().to(animState, config);
            }
        }
    }

    public void hideAlpha() {
        if (this.destroyed) {
            return;
        }
        Iterator it = ((ArrayList) this.views).iterator();
        while (it.hasNext()) {
            // Sets alpha to 0 at once through Folme, without animating.
            Folme.useAt((View) it.next()).state().setTo(ViewProperty.ALPHA, Float.valueOf(0.0f));
        }
    }

    /**
     * A new listener is told the current state right away, checked in order: destroyed, then
     * active, then stopped.
     */
    @Override
    public void addListener(LifecycleListener listener) {
        ((Set) this.views).add(listener);
        if (this.destroyed) {
            listener.onDestroy();
        } else if (this.active) {
            listener.onStart();
        } else {
            listener.onStop();
        }
    }

    @Override
    public void removeListener(LifecycleListener listener) {
        ((Set) this.views).remove(listener);
    }

    /**
     * Views lose focus and are disabled before they are hidden, so none keeps input.
     */
    public void hideAll() {
        List<View> views = (List<View>) this.views;
        for (View view : views) {
            view.clearFocus();
            view.setEnabled(false);
            // INVISIBLE hides the views but keeps their layout space.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only re-enables the views; the visibility set by hideAll stays as it is until, for example,
     * setVisibilityAll changes it.
     */
    public void showAll() {
        List<View> views = (List<View>) this.views;
        for (View view : views) {
            view.setEnabled(true);
        }
    }

    public void applyFrom(float from, int fromPos, boolean showTemp) {
        if (this.destroyed) {
            return;
        }
        // Inactive faders start from alpha 0. With showTemp set, the view properties are written
        // directly first, so detached views, which Folme skips here, still take the start values.
        AnimState state = new AnimState("from").add(ViewProperty.ALPHA, this.active ? (double) from : 0.0f).add(ViewProperty.TRANSLATION_X, 0).add(ViewProperty.TRANSLATION_Y, fromPos);
        List<View> views = (List<View>) this.views;
        for (View view : views) {
            if (showTemp) {
                view.setAlpha(from);
                view.setTranslationX(0);
                view.setTranslationY(fromPos);
            }
            if (view.isAttachedToWindow()) {
                Folme.useAt(view).state().setTo(state);
            }
        }
    }

    public void setVisibilityAll(int visibility) {
        for (View view : (List<View>) this.views) {
            view.setVisibility(visibility);
            // Any state other than visible also clears focus, so a hidden view cannot keep it.
            if (visibility != View.VISIBLE) {
                view.clearFocus();
            }
        }
    }

    /**
     * The flag is set first, so a listener added during or after this loop gets onDestroy at once.
     */
    public void destroy() {
        this.destroyed = true;
        // Iterate over a snapshot so listeners may unregister while being notified
        Iterator<LifecycleListener> it = ((ArrayList<LifecycleListener>) Util.getSnapshot((Set) this.views)).iterator();
        while (it.hasNext()) {
            it.next().onDestroy();
        }
    }

    public void addView(View view) {
        List<View> views = (List<View>) this.views;
        // Duplicates are ignored, so a view gets only one attach listener and one list entry.
        if (views.contains(view)) {
            return;
        }
        view.addOnAttachStateChangeListener(new AttachStateListener(2));
        views.add(view);
    }

    /**
     * Result mode: views holds the handler, destroyed marks a pending request, and active stays
     * false so that reportResult runs.
     */
    public ViewFader(SearchResultHandler mCallback, boolean mIsRequestPending) {
        this.views = mCallback;
        this.destroyed = mIsRequestPending;
    }
}
