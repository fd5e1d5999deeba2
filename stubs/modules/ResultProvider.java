// Stand-in for Play services' dynamite module version policy as the app names it.
package modules;

import android.content.Context;
import selection.ResolveResult;

public interface ResultProvider {
    ResolveResult resolveVersionStatus(Context context, String name, ContextHelper helper);
}
