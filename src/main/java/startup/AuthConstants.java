package startup;

import com.mi.appfinder.common.bean.Auth;

/**
 * The app's credentials: mainAuth for the ad components, searchAuth for the search SDK. These are
 * the stand-ins' keys (stubs/: the ad SDKs and the library's API server check none); a release
 * build puts the services' own keys here.
 */
public final class AuthConstants {
    public static final Auth mainAuth = new Auth("standin_app_key", "standin_app_secret", "");
    public static final Auth searchAuth = new Auth("key_test", "", "");
}
