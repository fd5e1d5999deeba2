// Stand-in for miuix's Folme animation library (not served by any registry): no frames are drawn,
// each target state is applied at once and the config's listeners are told it began and completed.
package miuix.animation;

import android.view.View;

public final class Folme {
    private Folme() {
    }

    public static FolmeStyle use(Object... targets) {
        return new FolmeStyle(targets);
    }

    public static FolmeStyle useAt(View... views) {
        return new FolmeStyle((Object[]) views);
    }

    public static FolmeStyle useValue(Object... targets) {
        return new FolmeStyle(targets);
    }

    /** value pulled against friction, within range: the further, the slower it follows. */
    public static float afterFrictionValue(float value, float range) {
        if (range == 0) {
            return 0;
        }
        float sign = value >= 0 ? 1 : -1;
        float per = Math.min(Math.abs(value) / range, 1);
        return sign * (per * per * per / 3 - per * per + per) * range;
    }

    /** The value per of the way from from to to. */
    public static float valueFromPer(float per, float from, float to) {
        return from + (to - from) * per;
    }

    /** Nothing is ever dragged: touches are not animated. */
    public static boolean isInDraggingState(View view) {
        return false;
    }
}
