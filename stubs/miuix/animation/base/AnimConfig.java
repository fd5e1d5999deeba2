// Stand-in for miuix's Folme animation library (not served by any registry): an animation's
// config; only its listeners are used, as no frames are drawn.
package miuix.animation.base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import miuix.animation.listener.TransitionListener;

public class AnimConfig {
    public final List<TransitionListener> listeners = new ArrayList<>();

    public AnimConfig setEase(Object ease) {
        return this;
    }

    public AnimConfig setEase(int style, float... factors) {
        return this;
    }

    public AnimConfig setFromSpeed(float speed) {
        return this;
    }

    public AnimConfig setSpecial(Object property, Object ease, float... factors) {
        return this;
    }

    public AnimConfig setSpecial(Object property, AnimSpecialConfig config) {
        return this;
    }

    public AnimConfig addListeners(TransitionListener... added) {
        listeners.addAll(Arrays.asList(added));
        return this;
    }

    public AnimConfig removeListeners(TransitionListener... removed) {
        listeners.removeAll(Arrays.asList(removed));
        return this;
    }
}
