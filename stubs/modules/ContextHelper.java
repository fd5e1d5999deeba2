// Stand-in for Play services' dynamite module version lookups as the app names them.
package modules;

import android.content.Context;

public interface ContextHelper {
    int getLocalVersion(Context context, String name);

    int getRemoteVersion(Context context, String name, boolean forceStaging);
}
