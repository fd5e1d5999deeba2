package app.dispatch5;

import android.animation.Animator;
import android.util.SparseArray;
import android.view.animation.Interpolator;

import java.util.ArrayList;

/**
 * A holder of up to three values with a kind tag, that its callers read back as first, second and
 * third; with no values it collects the actions to run when an overlay animation ends. Built over a
 * JSON format it holds that format's decoder and encoder.
 */
public final class PendingActions {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int kind;
    /** The actions run, in order, when the transition ends. */
    public final ArrayList<Runnable> actions = new ArrayList<>();
    /** The animators an overlay transition plays together, and interpolators that override theirs by key. */
    public final ArrayList<Animator> animators = new ArrayList<>();
    public final SparseArray<Interpolator> interpolators = new SparseArray<>();
    public final Object decoder;
    public final Object encoder;

    public PendingActions(Object first, Object second, Object third, int kind) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
        this.decoder = null;
        this.encoder = null;
    }

    public PendingActions(Object first, Object second, Object third) {
        this(first, second, third, 0);
    }

    public PendingActions() {
        this(null, null, null, 0);
    }

    public PendingActions(Object format) {
        this.first = format;
        this.second = null;
        this.third = null;
        this.kind = 1;
        this.decoder = new SearchResultCallback(format, 0);
        this.encoder = new SearchResultCallback(format, 1);
    }
}
