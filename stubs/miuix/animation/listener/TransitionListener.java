// Stand-in for miuix's Folme animation library (not served by any registry): told when an
// animation begins, updates, is cancelled and completes.
package miuix.animation.listener;

import java.util.Collection;

public abstract class TransitionListener {
    public void onBegin(Object tag) {
    }

    public void onUpdate(Object tag, Collection<UpdateInfo> updates) {
    }

    public void onCancel(Object tag) {
    }

    public void onComplete(Object tag) {
    }
}
