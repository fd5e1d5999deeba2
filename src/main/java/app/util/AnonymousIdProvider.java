/*
 * Supplies a random UUID that is cached in memory and kept in device-protected shared preferences
 * along with a stored time. On the first call in a process, the stored id is read and replaced
 * with a fresh UUID when it is missing or the stored time is at least 90 days old.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

import app.finder5.FinderHolder;

import logging.Logger;

public final class AnonymousIdProvider {
  public static final AnonymousIdProvider INSTANCE = new AnonymousIdProvider();

  /** Shared prefs keys for anonymous unique id */
  private static final String SHARED_PREFS_ANONYMOUS_ID = "anonymous_id";
  private static final String SHARED_PREFS_ANONYMOUS_ID_GENERATION_TIME = "aigt";

  public SharedPreferences prefs;

  public String anonymousId = "";

  public final String getAnonymousId() {
    if (TextUtils.isEmpty(anonymousId)) {
      Context context = null;
      try {
        context = FinderHolder.instance.getAppContext();
      } catch (Exception e) {
        Logger.error("FinderUUID", e);
      }
      // Without a context the cached value is still empty, so an empty string is returned and the
      // next call tries again.
      if (context == null) return anonymousId;
      Context deContext = context.createDeviceProtectedStorageContext();
      prefs = deContext.getSharedPreferences("appfinder_mistat", Context.MODE_PRIVATE);
      long now = System.currentTimeMillis();
      long lastAnonymousIdGenerationTime = prefs.getLong(SHARED_PREFS_ANONYMOUS_ID_GENERATION_TIME, 0);
      String mAnonymousId = prefs.getString(SHARED_PREFS_ANONYMOUS_ID, "");
      // The L suffix makes the last multiply long: 7,776,000 × 1000 = 7,776,000,000 ms, which is
      // too large for an int.
      if (TextUtils.isEmpty(mAnonymousId) || (now - lastAnonymousIdGenerationTime >= 90 * 24 * 60 * 60 * 1000L)) {
        mAnonymousId = UUID.randomUUID().toString();
        prefs.edit().putString(SHARED_PREFS_ANONYMOUS_ID, mAnonymousId).apply();
      }
      // Written on each load, not only when a new id is made.
      prefs.edit().putLong(SHARED_PREFS_ANONYMOUS_ID_GENERATION_TIME, now).apply();
      anonymousId = mAnonymousId;
    }
    return anonymousId;
  }
}
