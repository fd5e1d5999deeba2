/*
 * Maps Lifecycle.Event ordinals to switch labels: ON_RESUME to 1, ON_PAUSE to 2, every other event
 * to 0.
 */
package app.news;

import androidx.lifecycle.Lifecycle;

// Switch case indices for lifecycle events
public abstract class LifecycleEventMap {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        int[] ordinals = new int[Lifecycle.Event.values().length];
        // If a constant is absent from the runtime Lifecycle.Event, NoSuchFieldError is caught and
        // its slot stays 0.
        try {
            ordinals[Lifecycle.Event.ON_RESUME.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinals[Lifecycle.Event.ON_PAUSE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = ordinals;
    }
}
