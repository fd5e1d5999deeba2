package io.branch.search.internal.multiprocess

import analytics.bridge.RequestCallback
import io.branch.search.internal.AppLink
import io.branch.search.internal.BranchApp
import io.branch.search.internal.toAppEvent
import io.branch.search.internal.toLinkEvent
import io.branch.search.internal.multiprocess.EventTypes.AppEvents.AppEvent
import io.branch.search.internal.multiprocess.EventTypes.LinkEvents.LinkEvent
import org.json.JSONObject

/**
 * Listener of app, link and request events.
 */
interface LinkEventListener {
    /**
     * Called for a new request.
     *
     * @param mode Call mode.
     * @param route The dispatch route.
     * @param callback The callback to call with data.
     * @param extra Extra data passed along with the request.
     */
    fun onRequest(
        mode: CallMode,
        route: ProviderRoute<*>,
        callback: RequestCallback,
        extra: Any?
    )

    //<editor-fold desc="App events">
    /**
     * Called for an app event.
     */
    fun onAppEvent(event: AppEvent)

    /**
     * On resume.
     */
    fun onResume()

    /**
     * On start.
     */
    fun onStart()
    //</editor-fold>

    //<editor-fold desc="Link opens">
    /**
     * Builds an app event from [app] and forwards it.
     *
     * @see [onAppEvent].
     *
     * @param app The app data.
     * @param pkgName The package name, if any.
     * @param extra Extra data, if any.
     */
    fun onAppLink(
        app: BranchApp,
        pkgName: String? = null,
        extra: JSONObject? = null
    ) {
        // pkgName and extra go into the event as given, so a null for either reaches toAppEvent as
        // null.
        val event = app.toAppEvent(app = pkgName, data = extra)
        // Default body: an implementer that only overrides onAppEvent still receives app links.
        onAppEvent(event)
    }

    /**
     * Builds a link event from [link] and forwards it.
     *
     * @see [onLinkEvent].
     *
     * @param link The link.
     * @param pkgName The package name, if any.
     * @param extra Extra data, if any.
     */
    fun onOfflineLink(
        link: AppLink,
        pkgName: String? = null,
        extra: JSONObject? = null
    ) {
        // Same shape as onAppLink, but the result goes to onLinkEvent rather than onAppEvent.
        val event = link.toLinkEvent(app = pkgName, data = extra)
        onLinkEvent(event)
    }

    /**
     * Called for a link event.
     *
     * @param event the event received.
     */
    fun onLinkEvent(event: LinkEvent)
    //</editor-fold>
}
