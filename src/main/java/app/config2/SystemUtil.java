/*
 * Static helpers for platform state. getSystemProperty reads a system property by reflection and
 * keeps the resolved method for later calls. isLightMode checks the night bits of the current
 * configuration. Class loading also runs two reflective field probes whose failures are only
 * logged when logcat output is enabled.
 */
package app.config2;

import app.overlay.SearchUtils;
import app.reflect.ReflectUtils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import logging.Logger;

public abstract class SystemUtil {
  public static volatile Class companion;
  public static volatile Method invoke;

  // Reads a property through the hidden SystemProperties API; falls back to def on failure.
  public static String getSystemProperty(String key, String def) {
    try {
      // Lookup happens once; later calls reuse the cached Method, and companion is set before
      // invoke so a non-null invoke implies both are resolved.
      if (invoke == null) {
        companion = Class.forName("android.os.SystemProperties");
        invoke = companion.getDeclaredMethod("get", new Class[]{String.class, String.class});
      }
      // Static method, so the receiver is null; key and def are passed in that order to the
      // two-String get overload.
      return (String) invoke.invoke(null, new Object[]{key, def});
    } catch (Exception ex) {
      if (SearchUtils.isLogcatEnabled()) {
        Logger.info("SystemUtil", "android.os.SystemProperties.getSystemProperty ex = " + ex);
      }
    }
    // Reached only after an exception, so any reflection or invocation failure yields the caller's
    // default unchanged.
    return def;
  }

  public static boolean isLightMode(Context context) {
    // 32 equals Configuration.UI_MODE_NIGHT_YES, so undefined and "no" night modes both count as
    // light.
    int systemDarkModeConfig = 32;
    return (context.getResources().getConfiguration().uiMode
        & Configuration.UI_MODE_NIGHT_MASK) != systemDarkModeConfig;
  }

  static {
    // Probes hidden platform fields; failures are only logged.
    try {
      String field = (String) ReflectUtils.findField("android.provider.Settings$System", "SCREEN_AUTO_BRIGHTNESS_ADJ").get(null);
    } catch (Exception ex) {
      if (SearchUtils.isLogcatEnabled()) {
        Logger.info("SystemUtil", "android.provider.Settings.System.SCREEN_AUTO_BRIGHTNESS_ADJ ex = " + ex);
      }
    }

    // Kept in its own try so a failure of the first probe does not skip this one.
    try {
      String string = "BRIGHTNESS_ON";
      Field declare = PowerManager.class.getDeclaredField(string);
      declare.setAccessible(true);
      declare.getInt(null);
    } catch (Exception ex) {
      if (SearchUtils.isLogcatEnabled()) {
        Logger.info("SystemUtil", "android.os.PowerManager.BRIGHTNESS_ON ex = " + ex);
      }
    }
  }

}
