package permission;

import android.content.Context;

/** Checks the app's permissions. */
public interface PermissionChecker {
    int checkPermission(Context context, String permission);

    int checkPermissionWithFlag(Context context, String permission, boolean flag);
}
