/*
 * A TetheringManager event callback that adds no behaviour, so every event falls to the
 * interface's default methods.
 */
package app.connectivity;

import android.net.TetheringManager;

public final class TetheringEventListener implements TetheringManager.TetheringEventCallback {
}
