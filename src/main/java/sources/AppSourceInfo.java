package sources;

import android.content.ComponentName;
import android.os.UserHandle;

/**
 * A deep shortcut of an app: its component holds the package and the shortcut id.
 */
public class AppSourceInfo extends ActivityRef {
    public AppSourceInfo(String packageName, UserHandle user, String shortcutId) {
        super(new ComponentName(packageName, shortcutId), user);
    }
}
