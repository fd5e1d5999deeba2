package app.finder.startup;

import android.app.Application;
import android.content.Context;

import com.mi.appfinder.common.bean.Auth;

import startup.AuthConstants;

/**
 * The app's process-wide state: the application (under the several names its callers use), the
 * credentials, and, per instance, the start-up delegate's own state.
 */
public class AppContext {
    public static Application application;
    public static Application app;
    public static Application instance;
    public static Context context;
    public static Context current;
    public static Context appContext;

    public static Auth mainAuth = AuthConstants.mainAuth;
    public static Auth searchAuth = AuthConstants.searchAuth;
    public static Auth auth = mainAuth;
    public static Auth adAuth = mainAuth;
    public static Auth config = mainAuth;
    public static Auth settings = mainAuth;
    public static Auth branchAuth = searchAuth;

    public Object platformHelper;
    /** The cache strategy (an app.flags.EventLogger) of the search ads' backup app-store slots. */
    public Object backupAppStore;
    public int lastNightMode;
    public int nightMode;

    public static void setApplication(Application application) {
        AppContext.application = application;
        app = application;
        instance = application;
        context = application;
        current = application;
        appContext = application;
    }

    public static Context getContext() {
        return context;
    }

    public static Auth getConfig() {
        return config;
    }
}
