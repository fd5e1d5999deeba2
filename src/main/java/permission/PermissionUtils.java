package permission;

import android.content.Context;

/** Permission checks against the app's own process. */
public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static int checkPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** As checkPermission; flag is not read. */
    public static int checkPermissionWithFlag(Context context, String permission, boolean flag) {
        return context.checkSelfPermission(permission);
    }
}
