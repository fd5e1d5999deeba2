/*
 * Enumerates the events that can be dispatched and routes each dispatch to the shared listener
 * registry, which completes any holders waiting on that event. The companion builds a map from
 * event names to inner maps. The inner maps are keyed by the canonical class names of two request
 * types, each with value 0.
 */
package io.branch.search.internal

import android.os.Bundle
import analytics.bridge.ZeroStateRequest
import analytics.bridge.SearchRequest

/** The set of all events that can be dispatched. */
enum class BranchEvent {
    ON_BUNDLE_UPDATED,
    ON_INIT_COMPLETED,
    ON_SHORTCUTS_UPDATED,

    ON_APP_USAGE_UPDATED,
    ON_PACKAGE_INSTALLED,
    ON_PACKAGE_UNINSTALLED,
    ON_PACKAGE_CHANGED,
    ON_LANGUAGE_CHANGED,

    ON_CLIENT_API_CALL;

    /** Dispatches this event with [bundle] to the listeners in [EventListenerRegistry]. */
    fun dispatch(bundle: Bundle) {
        // Completes every holder registered for this event with the bundle; when none are
        // registered, nothing happens.
        EventListenerRegistry.notifyListeners(this, bundle)
    }

    /** The factory for some member maps that we need. */
    internal companion object {

        /** Builds the map of event names to the canonical names of their listener classes. */
        fun buildListenerMap(): HashMap<String, Any> {
            // ON_SHORTCUTS_UPDATED and ON_CLIENT_API_CALL get no entry, and ON_APP_USAGE_UPDATED
            // maps to an empty inner map. Readers of this map must therefore handle both a missing
            // key and an event with no listed classes.
            return hashMapOf(
                BranchEvent.ON_BUNDLE_UPDATED.name to hashMapOf(
                    SearchRequest::class.java.canonicalName to 0,
                    ZeroStateRequest::class.java.canonicalName to 0
                ),
                BranchEvent.ON_INIT_COMPLETED.name to hashMapOf(
                    SearchRequest::class.java.canonicalName to 0,
                    ZeroStateRequest::class.java.canonicalName to 0
                ),

                BranchEvent.ON_APP_USAGE_UPDATED.name to hashMapOf<String, Any>(),
                BranchEvent.ON_PACKAGE_CHANGED.name to hashMapOf(
                    SearchRequest::class.java.canonicalName to 0,
                    ZeroStateRequest::class.java.canonicalName to 0
                ),
                BranchEvent.ON_PACKAGE_INSTALLED.name to hashMapOf(
                    SearchRequest::class.java.canonicalName to 0,
                    ZeroStateRequest::class.java.canonicalName to 0
                ),
                BranchEvent.ON_PACKAGE_UNINSTALLED.name to hashMapOf(
                    SearchRequest::class.java.canonicalName to 0,
                    ZeroStateRequest::class.java.canonicalName to 0
                ),
                BranchEvent.ON_LANGUAGE_CHANGED.name to hashMapOf(
                    SearchRequest::class.java.canonicalName to 0,
                    ZeroStateRequest::class.java.canonicalName to 0
                )
            )
        }
    }
}
