/*
 * Launch hooks for a result: a package check, a component launch, a launch as a given user, and a
 * refresh.
 */
package app.search.base;

import android.content.Intent;
import android.os.UserHandle;

public interface PackageLaunchHandler {
    boolean launchComponent(String targetPackage, String destId, String accId);

    boolean startActivityAsUser(String targetPackage, Intent intent, String destId, UserHandle userHandle);

    boolean isAllowedPackage(String targetPackage);

    void refresh();
}
