/*
 * Answers cross-process requests made through ContentProvider.call with Bundles; the query,
 * insert, update, delete and type methods return null or 0. "get_finder_remote_config" reports
 * version, shelf and service flags taken from shared preferences and a blocklist.
 * "get_finder_guide_show" decides whether a guide may be shown, from a remote switch, a privacy
 * flag and stored time and count limits, and may reset the stored count.
 * "init_global_search_config" turns caller flags into gesture-setting instructions during an
 * upgrade. Unmatched method names go to the base ContentProvider.call.
 */
package com.mi.appfinder.ui.drawer;


import app.search.config2.FinderConfig;
import app.search.config2.SearchPrefs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import app.config2.DebugSettings;
import app.config2.SystemUtil;

import app.tagged.TaggedWrapper;

import logging.Logger;

public class FinderProvider extends ContentProvider {

  @Override
  public boolean onCreate() {
    return false;
  }

  @Override
  public Cursor query(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder) {
    return null;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    return null;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    return 0;
  }

  @Override
  public int update(
      Uri uri,
      ContentValues values,
      String selection,
      String[] selectionArgs) {
    return 0;
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    // getCallingPackage can throw, for example when the caller's package does not match its uid;
    // the placeholder keeps the log line usable.
    String callingPackage = "unknown";
    try {
      callingPackage = getCallingPackage();
    } catch (Exception ignored) {}

    Logger.info(
        "FinderProvider",
        "call : method = " + method + ", arg = " + arg + ", extras = " + extras + ", callingPackage = " + callingPackage);

    // method must be non-null, since a switch on a null String throws NullPointerException.
    switch (method) {
        case "get_finder_remote_config":
            Bundle bundle = new Bundle();
            boolean mIsSearchHomeSupport = false, isVersionSupport, isShelfSupport;
            // With log level -1 on a device matching isPepDevice, the support check is skipped and
            // mIsSearchHomeSupport stays false.
            if (DebugSettings.getAppFinderLogLevel() == -1 && SearchPrefs.isPepDevice()) {
                Logger.info("FinderProvider", "finder return: pep");
            } else {
                String blackVersion =
                        ((SharedPreferences) SearchPrefs.getPrefs().payload).getString("remote_miuihome_black_version_0x10002", null);
                // The stored value is a comma-separated list compared entry by entry with
                // "10022400"; for example "10022300,10022400" blocks support, while " 10022400"
                // with a space does not match.
                if (!(blackVersion != null && blackVersion.length() > 0 && Arrays.asList(blackVersion.split(",")).contains(String.valueOf(10022400L)))) {
                    mIsSearchHomeSupport = FinderConfig.isSearchHomeSupported();
                    Logger.verbose("FinderProvider", "isFinderSupport(): support:" + mIsSearchHomeSupport + "; blackVersion:" + blackVersion);
                } else {
                    Logger.verbose("FinderProvider", "isFinderSupport(): blackList: return" + blackVersion);
                }
            }
            // version_enable simply reports the support result computed above, which is false when
            // it was blocked or skipped.
            isVersionSupport = mIsSearchHomeSupport;
            bundle.putBoolean("version_enable", isVersionSupport);
            // The shelf flag is read on its own and does not depend on the version checks.
            isShelfSupport = ((SharedPreferences) SearchPrefs.getPrefs().payload).getBoolean("remote_miuihome_search_support_0x10004", false);
            bundle.putBoolean("shelf_enable", isShelfSupport);
            // service_enable needs the alive-service preference to be true, and either version
            // support or a "home_shelf_support" extra set to true by the caller.
            boolean serviceAlive = ((SharedPreferences) SearchPrefs.getPrefs()
                    .payload).getBoolean("remote_miuihome_alive_service_0x10003",
                            false)
                    && (isVersionSupport || (extras != null
                    && extras.containsKey("home_shelf_support")
                    && extras.getBoolean(
                    "home_shelf_support")));
            bundle.putBoolean("service_enable", serviceAlive);
            Logger.verbose("FinderProvider", "method: " + method);
            return bundle;
        case "get_finder_guide_show":
            Bundle guideShow = new Bundle();
            boolean show = false;
            // A remote switch value other than 2 leaves show false.
            if (FinderConfig.getRemoteFinderSwitch() == 2) {
                final boolean privacyStatus =
                        TaggedWrapper.getInstance().getGlobalFlag("branch_privacy_record", false, true);
                // A recorded privacy flag suppresses the guide whatever the timing values.
                if (!privacyStatus) {
                    // Enough days have passed since the last show; the -1 default for a guide
                    // never shown makes the elapsed time about the current time, so this is true.
                    // Example: interval 1 day and last show 30 hours ago gives 108,000,000 >
                    // 86,400,000, so true.
                    final boolean show1 =
                            System.currentTimeMillis()
                                            - ((SharedPreferences) SearchPrefs.getPrefs()
                                            .payload)
                                            .getLong(
                                                    "branch_guide_show_time_0x10002", -1L)
                                    > ((SharedPreferences) SearchPrefs.getPrefs()
                                            .payload)
                                            .getLong(
                                                    "remote_branch_guide_time_interval_0x10008", 1L)
                                            * 24
                                            * 60
                                            * 60
                                            * 1000;
                    // True while the show count is below the limit, which defaults to 3.
                    boolean show2 =
                            ((SharedPreferences) SearchPrefs.getPrefs()
                                    .payload)
                                    .getLong(
                                            "branch_guide_show_times_0x10003", 0L)
                                    < ((SharedPreferences) SearchPrefs.getPrefs()
                                    .payload)
                                    .getLong(
                                            "remote_branch_guide_count_limit_0x10007", 3L);
                    // True while the last show lies within the reset cycle, 7 days by default; it
                    // is false for a guide never shown.
                    final boolean show3 =
                            System.currentTimeMillis()
                                            - ((SharedPreferences) SearchPrefs.getPrefs()
                                            .payload)
                                            .getLong(
                                                    "branch_guide_show_time_0x10002", -1L)
                                    < ((SharedPreferences) SearchPrefs.getPrefs()
                                            .payload)
                                            .getLong(
                                                    "remote_branch_guide_reset_cycle_0x10009", 7L)
                                            * 24
                                            * 60
                                            * 60
                                            * 1000;
                    // When the limit is reached and the cycle has run out, the count is reset to
                    // 0. Example: limit 3, count 3, last shown 8 days ago: show2 and show3 are
                    // false, the count resets, and show follows show1, which is true since 8 days
                    // exceed 1.
                    if (!show2 && !show3) {
                        Logger.info("FinderConfig", "setBranchGuideShowCount():" + 0);
                        // putLong takes the value first and the key second.
                        SearchPrefs.getPrefs().putLong(0L, "branch_guide_show_times_0x10003");
                        show2 = true;
                    }
                    // This branch never advances the stored show time or count; it only reads them
                    // and may reset the count.
                    boolean showGuide = show1 && show2;
                    // The diagnostic log reads every value again and is built only when local
                    // logcat is enabled.
                    if (DebugSettings.isLocalLogcatEnabled()) {
                        Logger.info(
                                "MLOG",
                                "[Remote Interval]"
                                        + ((SharedPreferences) SearchPrefs.getPrefs()
                                        .payload).getLong(
                                                "remote_branch_guide_time_interval_0x10008",
                                                1L)
                                        + "[Remote Count]"
                                        + ((SharedPreferences) SearchPrefs.getPrefs()
                                        .payload).getLong(
                                                "remote_branch_guide_count_limit_0x10007",
                                                3L)
                                        + "[Remote Cycle]"
                                        + ((SharedPreferences) SearchPrefs.getPrefs()
                                        .payload).getLong(
                                                "remote_branch_guide_reset_cycle_0x10009",
                                                7L)
                                        + "[Current Count]"
                                        + ((SharedPreferences) SearchPrefs.getPrefs()
                                        .payload).getLong(
                                                "branch_guide_show_times_0x10003", 0L)
                                        + "[Last Time]"
                                        + new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINESE)
                                        .format(
                                                new Date(
                                                        ((SharedPreferences) SearchPrefs.getPrefs()
                                                                .payload).getLong(
                                                                        "branch_guide_show_time_0x10002",
                                                                        -1L)))
                                        + "[Check and show guide]"
                                        + showGuide);
                    }
                    show = showGuide;
                }
            }
            guideShow.putBoolean("show_guide", show);
            Logger.verbose("FinderProvider", "method: " + method);
            return guideShow;
        case "init_global_search_config":
          // With no extras or no "home_upgrade" flag, the break leads to the final null return.
          if (extras == null || !extras.getBoolean("home_upgrade")) {
            break;
          }
          Bundle bundle6 = new Bundle();
          // 获取参数
          boolean isFirstSetGlobalSetting = extras.getBoolean("first_set");
          boolean showPullDownInSettings = extras.getBoolean("display_swipe_down_item");
          Logger.info(
              "GlobalSearchManager",
              "initSlideUpDownGestureSetting: isFirstSetGlobalSetting = "
                  + isFirstSetGlobalSetting
                  + ", showPullDownInSettings = "
                  + showPullDownInSettings);
          // On a first setup the gesture choice depends on the device tier; otherwise, only a
          // hidden swipe-down item triggers a settings instruction.
          if (isFirstSetGlobalSetting) {
            String tier = SystemUtil.getSystemProperty("ro.com.miui.rsa.feature", "");
            // Tier 3 means the system property is "tier3", or the property is empty and the caller
            // reports a high-end device; for example "" plus high_end_device true selects
            // "notification_bar".
            boolean isTier3 =
                "tier3".equals(tier)
                    || (TextUtils.isEmpty(tier) && extras.getBoolean("high_end_device"));
            // These integer markers, 1 or 0, are returned for the caller to act on; this provider
            // does not apply them itself.
            bundle6.putInt("call_set_swipe_down_dialog", 1);
            bundle6.putString(
                "set_launcher_pull_down_gesture",
                isTier3 ? "notification_bar" : "pull_down_global_search");
            bundle6.putInt("call_set_swipe_down_in_settings", 1);
            bundle6.putInt("call_first_set_swipe_down_setting", 0);
          } else if (!showPullDownInSettings) {
            bundle6.putInt("call_set_swipe_down_in_settings", 1);
          }
          Logger.info("GlobalSearchManager", "initSlideUpDownGestureSetting: result = " + bundle6);
          return bundle6;

        case "update_global_search_config":
          if (extras != null) {
            final String packageName = extras.getString("package_name");
          }
          final boolean supportPullDown =
              extras != null && extras.getBoolean("support_pull_down");
          final boolean isDisplaySwipeDownItem = extras != null
                  && extras.getBoolean("display_swipe_down_item");
          return null;

        default:
          Logger.verbose("FinderProvider", "uncatch method: " + method);
          // Unrecognised methods are passed to the base ContentProvider.call.
          return super.call(method, arg, extras);
      }
      // Reached only through the break in the "init_global_search_config" case.
      return null;
  }
}
