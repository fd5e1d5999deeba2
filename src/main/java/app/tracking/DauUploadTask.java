/*
 * Runnable that records a launch time and reports a launcher_dau event. It stores launchTime in
 * SearchPrefs, builds a LauncherDauTracker, adds launcher_activity_show set to 1 and
 * finder_switch_open from FinderSdkManager.isAdPrivacyAllowed, then publishes through
 * SuggestionLoader.updateOnMainThread.
 */
package app.tracking;

import java.util.HashMap;

import app.search.config2.SearchPrefs;
import app.finder4.FinderSdkManager;

public final class DauUploadTask implements Runnable {

    public final long launchTime;

    public DauUploadTask(long launchTime) {
        this.launchTime = launchTime;
    }

    @Override
    public final void run() {
        SearchPrefs.getPrefs().putLong(launchTime, "launcher_DAU_upload_time_0x10004");
        LauncherDauTracker launcherDauTracker = new LauncherDauTracker("launcher_dau");
        ((HashMap) launcherDauTracker.getSecondary()).put("launcher_activity_show", Integer.valueOf(1));
        Boolean finderSwitchOpen = FinderSdkManager.isAdPrivacyAllowed();
        ((HashMap) launcherDauTracker.getSecondary()).put("finder_switch_open", finderSwitchOpen);
        SuggestionLoader.updateOnMainThread(launcherDauTracker, true, false, 2);
    }

}
