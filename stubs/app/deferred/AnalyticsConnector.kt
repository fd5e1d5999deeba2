// Stand-in for Firebase's analytics connector (firebase-measurement-connector, which the refused
// firebase-config reaches through a deferred component): where Remote Config logs its events.
package app.deferred

import android.os.Bundle

interface AnalyticsConnector {
    fun logEvent(origin: String, name: String, params: Bundle)
}
