// Stand-in for miuix's Folme animation library (not served by any registry): the ease curves.
package miuix.animation;

import miuix.animation.utils.EaseManager;

public final class FolmeEase {
    private FolmeEase() {
    }

    public static EaseManager.EaseStyle spring(float damping, float response) {
        return new EaseManager.EaseStyle(-2, damping, response);
    }

    public static EaseManager.EaseStyle sinOut(long duration) {
        return new EaseManager.EaseStyle(7, duration);
    }
}
