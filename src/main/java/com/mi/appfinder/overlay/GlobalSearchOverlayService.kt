package com.mi.appfinder.overlay

import android.app.Service
import android.content.Intent
import android.os.IBinder
import app.search7.SearchSession
import launcher.overlay.LauncherOverlayStub

/**
 * The search pane a launcher binds as its overlay. Each bind names the launcher in the intent's
 * data, app://<package>:<uid>?v=<overlay type>&cv=<client options>, and gets its own stub, which
 * accepts calls from that uid only.
 */
class GlobalSearchOverlayService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        val data = intent.data ?: return null
        val overlayType = data.getQueryParameter("v")?.toIntOrNull() ?: 0
        val clientOptions = data.getQueryParameter("cv")?.toIntOrNull() ?: 0
        return LauncherOverlayStub(SearchSession(this, this), data.port, clientOptions, overlayType)
    }
}
