/*
 * Publishes named analytics events with a map of parameters to one of two back ends, fixed by
 * which constructor built the instance: Firebase for mode 0, OneTrack for mode 1. The Firebase
 * path copies supported values into a Bundle with cleaned keys and strings. It sends the Bundle
 * only after initialization, user experience and agreement checks pass. The OneTrack path queues
 * events in OneTrackState.pendingEvents until OneTrackState is initialized, and after that tracks
 * them directly, subject to guide page and user experience checks.
 */
package app.tracking

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import app.finder.startup.AppContext
import app.finder2.UserExperienceObserver
import app.layout.ViewportLayoutHelper
import app.search.config2.SearchPrefs
import app.ui.util.UiUtils
import analytics2.FirebaseManager
import com.google.android.gms.internal.measurement.MeasurementClient
import com.google.android.gms.internal.measurement.LogEventTask
import com.mi.appfinder.FinderApplication
import com.xiaomi.onetrack.OneTrack
import logging.Logger
import java.util.regex.Pattern

class EventPublisher {
  val mode: Int

  // The helper only selects the Firebase mode; it is not kept.
  constructor(helper: ViewportLayoutHelper) {
    this.mode = 0
  }

  constructor() {
    this.mode = 1
  }

  /**
   * Returns without sending when user experience is off; values that are null, under empty keys,
   * or of types other than Int, Long, String, Float, Double, Boolean and Char are dropped
   * silently.
   */
  private fun publishByFirebase(eventName: String?, data: HashMap<String, Any?>) {
    if (!UserExperienceObserver.isUserExperienceEnabled(AppContext.application)) {
      UiUtils.logDebug("FirebaseTracker", "publishEvent return for ue disable")
    } else {
      val bundle = Bundle()
      val iterator = data.entries.iterator()

      while (iterator.hasNext()) {
        val entry = iterator.next()
        val rawKey = entry.key
        val value = entry.value
        if (!TextUtils.isEmpty(rawKey) && value != null) {
          // Keys lose tabs, newlines and carriage returns and have each & turned into an
          // underscore, so "a&b\n" becomes "a_b".
          var key = Pattern.compile("[\t\n\r]").matcher(rawKey).replaceAll("")
          key = Pattern.compile("&").matcher(key).replaceAll("_")
          if (value is Int) {
            bundle.putInt(key, value)
          } else if (value is Long) {
            bundle.putLong(key, value)
          } else if (value is String) {
            // Strings are trimmed of spaces and control characters at both ends and stripped of
            // inner tabs and line breaks. They become the text null when nothing is left and are
            // cut to their first 100 characters, so "  x\ty " becomes "xy".
            var text = Pattern.compile("[\t\n\r]").matcher(value.trim { it <= ' ' }).replaceAll("")
            if (TextUtils.isEmpty(text)) {
              text = "null"
            }

            if (text.length > 100) {
              text = text.substring(0, 100)
            }

            bundle.putString(key, text)
          } else if (value is Float) {
            bundle.putFloat(key, value)
          } else if (value is Double) {
            bundle.putDouble(key, value)
          } else if (value is Boolean) {
            bundle.putBoolean(key, value)
          } else if (value is Char) {
            bundle.putChar(key, value)
          }
        }
      }

      // When Firebase is not fully set up, the built bundle is discarded rather than queued; user
      // experience is checked again, against the application instance, before sending.
      if (FirebaseManager.initialized && FirebaseManager.firebaseApp != null && FirebaseManager.analytics != null) {
        if (!UserExperienceObserver.isUserExperienceEnabled(FinderApplication.instance)) {
          Logger.logDebug("FirebaseManager", "publishEvent return for ue disable")
        } else if (SearchPrefs.isAgreementAccepted() && !TextUtils.isEmpty(eventName)) {
          // Every sent event also carries the device SDK level under android_ver.
          bundle.putInt("android_ver", Build.VERSION.SDK_INT)
          val client: MeasurementClient = FirebaseManager.analytics!!.a
          client.e(LogEventTask(client, null, eventName, bundle, false))
        }
      }
    }
  }

  fun publish(eventName: String?, data: HashMap<String, Any?>) {
    when (this.mode) {
      0 -> this.publishByFirebase(eventName, data)
      else -> {
        if (OneTrackState.initialized) {
          // While the guide page still needs showing, events are dropped, not queued.
          if (SearchPrefs.isNeedShowGuidePage()) {
            return
          }

          if (!UserExperienceObserver.isUserExperienceEnabled(AppContext.application)) {
            Logger.logDebug("OneTrackReportHelper", "publishEvent return for ue disable")
            return
          }

          if (!TextUtils.isEmpty(eventName)) {
            val oneTrack: OneTrack? = OneTrackState.track
            if (oneTrack != null) {
              oneTrack.track(eventName, data)
            }
          }
        } else {
          Logger.logDebug("OneTrackReportHelper", "onetrack is not init, eventName = " + eventName)
          // Before initialization the checks above are skipped and every event is kept, even one
          // with an empty name.
          OneTrackState.pendingEvents.add(CacheEvent(eventName, data))
        }
      }
    }
  }
}
