/*
 * Maps incoming content URIs to Route objects. Each subclass passes its authority and a fixed
 * route list, and each route's array index becomes its match code in both the UriMatcher and the
 * lookup map.
 */
package io.branch.search.internal.multiprocess

import android.content.UriMatcher
import android.net.Uri

internal abstract class UriRouter(
    authority: String,
    routes: Array<Route>
) {

    private val matcher = UriMatcher(UriMatcher.NO_MATCH)

    private val routeMap = mutableMapOf<Int, Route>()

    init {
        // Array order sets the codes: in ProviderRouter, for example, ZeroStateRoute gets code 1.
        // Reordering an array changes the codes, but lookups stay consistent.
        routes.forEachIndexed { index, route ->
            routeMap[index] = route
            matcher.addURI(authority, route.path, index)
        }
    }

    fun route(uri: Uri): Route? {
        // A URI with another authority or an unknown path yields NO_MATCH, so the result is null.
        return when (val match = matcher.match(uri)) {
            UriMatcher.NO_MATCH -> null
            else -> routeMap[match]
        }
    }

    class ProviderRouter(authority: String) : UriRouter(
        authority,
        arrayOf(
            ProviderRoute.CompositeSearchRoute,
            ProviderRoute.ZeroStateRoute,
            ProviderRoute.GroupsRoute,
            ProviderRoute.GroupDataRoute,
            ProviderRoute.AutosuggestRoute,
            ProviderRoute.AppStoreRoute,
            ProviderRoute.DoctorRoute
        )
    )

    class EventRouter(authority: String) : UriRouter(
        authority,
        arrayOf(
            EventTypes.Track,
            EventTypes.ImpressionInfo,
            EventTypes.LinkEvents,
            EventTypes.AppEvents,
            EventTypes.Resume,
            EventTypes.Start,
            EventTypes.Activate,
            EventTypes.Deactivate,
            EventTypes.Aggregate
        )
    )

    class IconRouter(authority: String) : UriRouter(
        authority,
        arrayOf(BaseRoute.IconRoute)
    )
}
