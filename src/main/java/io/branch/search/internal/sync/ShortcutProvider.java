/*
 * Defines how shortcut and package data is delivered to the sync layer. A Callback receives
 * package and user lifecycle events, and the load methods use the Kotlin suspend calling
 * convention from Java.
 */
package io.branch.search.internal.sync;

import android.os.UserHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface ShortcutProvider {

    /**
     * Events arrive as single package names or as arrays with a user, and the Replacing variants
     * carry an extra added flag.
     */
    interface Callback {
        void onPackagesAvailable(String[] packages, UserHandle user);
        void onPackagesAvailableReplacing(String[] packages, UserHandle user, boolean added);

        void onPackagesUnavailable(String[] packages, UserHandle user);
        void onPackagesUnavailableReplacing(String[] packages, UserHandle user, boolean added);

        void onPackageAdded(String packageName, UserHandle user);
        void onPackageRemoved(String packageName, UserHandle user);
        void onPackageChanged(String packageName, UserHandle user);
        void onPackageUpdated(String packageName, UserHandle user);

        void onUserStopped(UserHandle user);
        void onUserUnlocked(UserHandle user);

        void onUserAdded(UserHandle user);
        void onUserRemoved(UserHandle user);
    }

    void setCallback(Callback c);

    void start();

    /**
     * These follow Kotlin's compiled suspend form: each returns either the result or the
     * COROUTINE_SUSPENDED marker, and in the latter case the result is delivered later through the
     * continuation.
     */
    @NonNull Object loadAppShortcuts(@NonNull Continuation<? super List<UserHandle>> c);
    @NonNull Object loadPinnedShortcuts(@Nullable String packageName, @NonNull UserHandle userHandle, @NonNull Continuation<? super List<AppHome>> continuation);
    @NonNull Object loadShortcuts(@NonNull String packageName, @NonNull UserHandle userHandle, @NonNull Continuation<? super List<ShortcutHome>> continuation);
    @NonNull Object loadAppPinnedShortcuts(@NonNull Continuation<? super Boolean> continuation);
}
