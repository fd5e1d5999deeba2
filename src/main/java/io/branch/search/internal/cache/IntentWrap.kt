/*
 * Builds an Android Intent together with an IntentKey that records the inputs used to make it, so
 * caches such as ResolveCache can look up by the key instead of by the Intent. Each factory fills
 * the key and the intent from the same arguments, but the key keeps the raw inputs. For that
 * reason the key can hold values the intent leaves out, and the reverse. The private constructor
 * makes the factories the only way to create a wrap.
 */
package io.branch.search.internal.cache

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.net.URISyntaxException

/**
 * Wraps an intent with cached information that can be extracted from it.
 * Allows for performing more clever caching, like in [ResolveCache].
 */
internal class IntentWrap private constructor(val query: IntentKey, val intent: Intent) {

    companion object {

        /**
         * Each non-null optional argument is applied to the intent, and a null leaves that field
         * unset.
         */
        fun build(
            action: String,
            packageName: String?,
            data: Uri?,
            type: String?,
            category: String?,
            className: String?
        ): IntentWrap {
            // The key stores all six arguments as given, nulls included, even when the intent
            // ignores one of them.
            val query = IntentKey(
                action = action,
                packageName = packageName,
                data = data,
                type = type,
                category = category,
                className = className
            )
            val intent = Intent(action)
            data?.let { intent.setData(it) }
            type?.let { intent.type = it }
            category?.let { intent.addCategory(it) }

            // An explicit component is set only when both names are present. For example, package
            // "a" with a null class gives intent.package = "a". A class name without a package
            // appears only in the key.
            if (packageName != null && className != null) {
                intent.setClassName(packageName, className)
            } else packageName?.let { intent.`package` = it }
            return IntentWrap(query, intent)
        }

        /**
         * Returns null for null or empty input and throws URISyntaxException on malformed input.
         * The key holds only the raw string under action "URI", not the parsed fields.
         */
        @Throws(URISyntaxException::class)
        fun parseUri2(uri: String?): IntentWrap? {
            if (uri == null || uri.isEmpty()) return null
            val query = IntentKey(action = "URI", uri = uri)
            val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
            return IntentWrap(query, intent)
        }

        /**
         * Returns null when the package manager has no launch intent for the package. The key then
         * has the launcher category and the package but no action.
         */
        fun createLaunch(context: Context, packageName: String): IntentWrap? {
            val intent = context.packageManager.getLaunchIntentForPackage(packageName)
            return if (intent == null) null else {
                val query = IntentKey(
                    category = Intent.CATEGORY_LAUNCHER,
                    packageName = packageName
                )
                IntentWrap(query, intent)
            }
        }

        fun createForPackage(action: String, category: String, packageName: String): IntentWrap {
            val query = IntentKey(
                action = action,
                category = category,
                packageName = packageName
            )
            // The data is a package URI, so package "foo" becomes "package:foo".
            val intent = Intent(action).addCategory(category)
                .setData(Uri.parse("package:$packageName"))
            return IntentWrap(query, intent)
        }

        /**
         * Helper that builds a VIEW intent wrap with the provided [data] (deep link URL).
         * if the [packageName] is set, the intent will not be resolvable by other packages.
         */
        fun createView(packageName: String?, data: Uri): IntentWrap {
            val query = IntentKey(
                action = Intent.ACTION_VIEW,
                packageName = packageName,
                data = data
            )
            // Setting the package limits resolution to that package, and a null package leaves the
            // view open to any handler.
            val intent = Intent(Intent.ACTION_VIEW, data)
            packageName?.let { intent.`package` = it }
            return IntentWrap(query, intent)
        }
    }
}
