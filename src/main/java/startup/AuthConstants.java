package startup;

import com.mi.appfinder.common.bean.Auth;

/**
 * The app's credentials: mainAuth for the ad components, searchAuth for the search SDK. No key is
 * built in, so the components that need one refuse to start.
 */
public final class AuthConstants {
    public static final Auth mainAuth = new Auth("", "", "");
    public static final Auth searchAuth = new Auth("", "", "");
}
