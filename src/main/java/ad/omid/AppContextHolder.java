/*
 * Keeps a single shared Context in a public singleton field.
 */
package ad.omid;

import android.content.Context;

public final class AppContextHolder {
    public static final AppContextHolder INSTANCE = new AppContextHolder();
    public Context context;
}
