/*
 * Reads search feature flags from SearchPrefs: an anonymous user id that is generated once and
 * then persisted, a finder switch cached in a volatile field, and search-home support. In both
 * switch methods, a debug setting other than -1 overrides the stored remote value.
 */
package app.search.config2;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

import logging.Logger;

import app.config2.DebugSettings;

import app.search.util.CommonUtils;

public abstract class FinderConfig extends CommonUtils {

	public static volatile long remoteFinderSwitchCache = -1L;

	/**
	 * Synchronized so that two concurrent first calls cannot each generate and store a different
	 * UUID.
	 */
	public static synchronized String getAnonymousUserId() {
		String string = ((SharedPreferences) SearchPrefs.getPrefs().payload).getString("user_anonymous_id_0x10001", "");
		if (TextUtils.isEmpty(string)) {
			string = UUID.randomUUID().toString();
			SearchPrefs.getPrefs().putString("user_anonymous_id_0x10001", string);
		}
		return string;
	}

	public static long getRemoteFinderSwitch() {
		// -1 means the value is not loaded yet. Nothing in this class resets the cache, so a
		// stored change made after the first read is not seen.
		if (remoteFinderSwitchCache != -1) {
			return remoteFinderSwitchCache;
		}
		int localTestFinderSwitch = DebugSettings.getAppFinderLogLevel();
		Logger.debug("FinderConfig", "getRemoteConfigFinderSwitch [localTestFinderSwitch]= " + localTestFinderSwitch);
		if (localTestFinderSwitch != -1) {
			remoteFinderSwitchCache = localTestFinderSwitch;
			Logger.debug("FinderConfig", "getRemoteConfigFinderSwitch: cmd config [mRemoteFinderSwitch]=" + remoteFinderSwitchCache);
		} else {
			if (remoteFinderSwitchCache == -1) {
				// The default is 1 when the preference has never been written.
				remoteFinderSwitchCache = ((SharedPreferences) SearchPrefs.getPrefs().payload).getLong("remote_finder_switch", 1);
			}
			Logger.debug("FinderConfig", "getRemoteConfigFinderSwitch: remote config [mRemoteFinderSwitch]=" + remoteFinderSwitchCache);
		}
		return remoteFinderSwitchCache;
	}

	public static boolean isSearchHomeSupported() {
		int localTestFinderSwitch = DebugSettings.getAppFinderLogLevel();
		Log.i("MiuihomeConfig", "isSearchHomeSupport: [localTestFinderSwitch]= " + localTestFinderSwitch);
		if (localTestFinderSwitch == -1) {
			return ((SharedPreferences) SearchPrefs.getPrefs().payload).getBoolean("remote_miuihome_support_0x10001", false);
		}

		// Any debug value other than -1 reports support, whatever the stored flag says.
		return true;
	}
}
