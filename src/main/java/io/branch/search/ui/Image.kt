/*
 * Models parcelable image sources, including app icons, URL images, letter tiles, Android
 * resources, shortcuts and stubs, plus a four-slot GroupIcons that is Parcelable but not an Image.
 * Each Image has two load paths. load(ImageView) draws into a view. load(handler) first lets the
 * holder's clickListener act, and for most types only draws into the holder's imageView when that
 * call returns false. LargeImage, LetterTile and AndroidResource forward drawing to an inner Url,
 * which resolves the URI and hands it to ImageLoader along with a fallback chain. App icons and
 * shortcuts are fetched on an IO dispatcher inside a coroutine started on the main dispatcher, and
 * app icons also pass through the DrawableCache from SearchProxy. Each type writes its fields in a
 * fixed order, and because a Parcel is read sequentially, its CREATOR must read them back in that
 * same order.
 */
package io.branch.search.ui

import android.content.ComponentName
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.graphics.drawable.AdaptiveIconDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import android.widget.ImageView
import app.branch.ImageViewHolder as ImageHandler
import io.branch.search.internal.LinkType
import io.branch.search.internal.ShortcutHandler
import io.branch.search.internal.image.ImageLoader
import io.branch.search.internal.image.ImageRequest
import io.branch.search.internal.image.ImageUriResolver
import io.branch.search.internal.logger.api.BranchLogger
import io.branch.search.internal.multiprocess.SearchProxy
import io.branch.search.internal.ui.DrawableCache
import io.branch.search.internal.util.BranchScopes
import io.branch.search.internal.util.AppContextHelper
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.branch.ImageViewHolder

/**
 * Base class for images that can be loaded into an [ImageView].
 */
sealed class Image : Parcelable {

    // Context and drawable cache shared by the SDK.
    internal val context: AppContextHelper get() = SearchProxy.contextDelegate
    /**
     * Both are getters, so each access reads SearchProxy's current values rather than a copy taken
     * at construction; neither is written to the Parcel.
     */
    internal val cache: DrawableCache get() = SearchProxy.drawableCache

    companion object {}

    /**
     * Lets the [handler] load the image, falling back to its image view.
     */
    abstract fun load(handler: ImageHandler)

    /**
     * Loads the image into [imageView].
     */
    abstract fun load(imageView: ImageView)

    /**
     * Returns a cached icon when present. Otherwise it resolves the activity for name under handle
     * through LauncherApps and takes its icon at density 0, the default density. The result is
     * null when the service is missing or no activity resolves. The cache lookup and put run on
     * the caller's dispatcher; only the system lookup moves to ioDispatcher.
     */
    suspend fun loadAppIcon(
        ioDispatcher: CoroutineDispatcher,
        name: ComponentName,
        handle: UserHandle,
        packageId: String
    ): Drawable? {
        // The cache key combines packageId, the component and the user, so each component and
        // user of a package keeps its own icon.
        val cacheKey = "$packageId|${name.flattenToString()}|$handle"
        // For example, packageId "com.a", component com.a/.Main and user 0 give the key
        // "com.a|com.a/com.a.Main|UserHandle{0}"; a hit skips the system lookup entirely.
        val loaded = cache.get(cacheKey)
        if (loaded != null) return loaded
        // The safe calls turn a missing LauncherApps service or an unresolved activity into a null
        // drawable instead of an exception.
        val drawable = withContext(ioDispatcher) {
            context.context.getSystemService(LauncherApps::class.java)
                ?.resolveActivity(Intent().setComponent(name), handle)
                ?.getIcon(0)
        }
        // Adaptive icons are not cached.
        if (drawable != null && drawable !is AdaptiveIconDrawable) {
            // Null results are never stored either, so a later call for the same key retries the
            // lookup.
            cache.put(cacheKey, drawable)
        }
        return drawable
    }

    /**
     * An app icon resolved from a component name and a user.
     */
    class AppIcon internal constructor(
        private val scope: CoroutineScope = BranchScopes.appScope,

        internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,

        /**
         * The component name to load.
         */
        val componentName: ComponentName,

        /**
         * The user handle for which to show the drawable.
         */
        val user: UserHandle,

        /**
         * The package id.
         */
        @Deprecated("")
        val packageId: String = componentName.packageName
    ) : Image() {

        /**
         * create delegates construction to PARCELER's createAppIcon rather than calling the
         * constructor.
         */
        companion object {
            @JvmField
            internal val PARCELER = AppIconFactory

            /**
             * The reader has to take componentName first and user second, matching writeToParcel.
             */
            @JvmField
            val CREATOR: Parcelable.Creator<AppIcon> = AppIconCreator()

            /**
             * Creates an [AppIcon] for the given component and user.
             */
            @JvmStatic
            internal fun create(
                name: ComponentName,
                handle: UserHandle,
                scope: CoroutineScope,
                dispatcher: CoroutineDispatcher
            ): AppIcon = with(PARCELER) { createAppIcon(name, handle, scope, dispatcher) }
        }

        /**
         * Uses the fixed drawable id 2131755009 as the placeholder; the !! throws if the context
         * returns null for it.
         */
        override fun load(imageView: ImageView) {
            val placeholder = context.getDrawable(2131755009)!!
            load(imageView, placeholder)
        }

        /**
         * Main.immediate lets the coroutine run without a dispatch hop when already on the main
         * thread, so a cache hit sets the drawable at once. fallbackDrawable is shown whenever
         * loadAppIcon returns null.
         */
        fun load(imageView: ImageView, fallbackDrawable: Drawable) {
            scope.launch(Dispatchers.Main.immediate) {
                val drawable = loadAppIcon(ioDispatcher, componentName, user, packageId) ?: fallbackDrawable
                imageView.setImageDrawable(drawable)
            }
        }

        /**
         * Asks clickListener to start the component's activity as the user, passing presenter's
         * title or an empty string; only a false result draws the icon into the holder's imageView
         * through the placeholder path.
         */
        override fun load(handler: ImageHandler) {
            with(handler) {
                Logger.i("BranchFinderEntity", "onAppIcon: ")
                val intent = Intent()
                intent.component = componentName
                intent.setPackage(componentName.packageName)
                if (!clickListener.startActivityAsUser(
                        componentName.packageName,
                        intent,
                        presenter.title?.toString() ?: "",
                        null
                    )
                ) load(imageView)
            }
        }

        /**
         * Only componentName and user are written, in that order; scope, ioDispatcher and
         * packageId are not part of the parcel.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeParcelable(componentName, i)
            out.writeParcelable(user, i)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * Up to four images shown together.
     */
    class GroupIcons internal constructor(
        val topLeftImage: Image?,
        val bottomLeftImage: Image?,
        val topRightImage: Image?,
        val bottomRightImage: Image?
    ) : Parcelable {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<GroupIcons> = GroupIconsCreator()

            /**
             * Creates a [GroupIcons] image.
             */
            @JvmStatic
            internal fun create(groupId: String, i1: Image?, i2: Image?, i3: Image?, i4: Image?): GroupIcons {
                // The arguments map by position: i1 top-left, i2 bottom-left, i3 top-right, i4
                // bottom-right, following the constructor's order.
                return GroupIcons(i1, i2, i3, i4)
            }
        }

        /**
         * Null slots are written as null markers, so an empty corner survives the round trip. The
         * order is top-left, bottom-left, top-right, bottom-right, not row by row.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeParcelable(topLeftImage, i)
            out.writeParcelable(bottomLeftImage, i)
            out.writeParcelable(topRightImage, i)
            out.writeParcelable(bottomRightImage, i)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * An image with an aspect ratio, backed by a [Url].
     */
    class LargeImage internal constructor(
        val aspectRatio: Float,
        private val image: Url
    ) : Image() {

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LargeImage> = LargeImageCreator()

            /**
             * Creates a [LargeImage] from an [aspectRatio] and [image]
             */
            @JvmStatic
            internal fun create(aspectRatio: Float, image: Url): LargeImage {
                return LargeImage(aspectRatio, image)
            }
        }

        /**
         * All three load paths forward to the inner Url; aspectRatio is carried as data for
         * callers and plays no part in loading.
         */
        override fun load(imageView: ImageView) = image.load(imageView)

        fun load(imageView: ImageView, fallbackDrawable: Drawable) =
            image.load(imageView, fallbackDrawable)

        override fun load(handler: ImageHandler) = image.load(handler)

        /**
         * The float precedes the nested Url, so the reader must take aspectRatio first.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeFloat(aspectRatio)
            out.writeParcelable(image, i)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * A URL based image.
     * This class is used by some other subclasses.
     */
    class Url internal constructor(
        val url: String,
        val resultType: LinkType,
        val fallback: Image?
    ) : Image() {

        companion object {
            @JvmField
            internal val PARCELER = UrlFactory

            @JvmField
            val CREATOR: Parcelable.Creator<Url> = UrlCreator()

            /**
             * Creates a [Url] from a URL string, a [resultType] and an optional [fallback].
             */
            @JvmStatic
            internal fun create(
                uri: String,
                resultType: LinkType,
                fallback: Image?
            ): Url = with(PARCELER) {
                createUrl(
                    uri,
                    resultType,
                    fallback
                )
            }

            /**
             * The load's error callback: the fallback, if any, loads into the same view.
             */
            @JvmStatic
            fun a(url: Url, imageView: ImageView, error: Throwable) {
                // error is not inspected; with a null fallback the call does nothing.
                url.fallback?.load(imageView)
            }
        }

        /**
         * Loads the image, falling back to [fallback] when loading fails.
         */
        override fun load(imageView: ImageView) {
            BranchLogger.log("Loading image: $url")
            // ImageUriResolver may rewrite the parsed URI; when it returns null, the original url
            // string is used unchanged.
            val uri = ImageUriResolver.resolve(Uri.parse(url), context.context)?.toString()
            val finalUrl = uri ?: url
            // Passes the fixed drawable id 2131755009 and an error lambda that loads fallback into
            // the same view. A chain of Url fallbacks is therefore tried one after another until
            // one loads or the chain ends.
            ImageLoader
                .getInstance(context.context)
                .load(
                    ImageRequest(finalUrl, resultType),
                    imageView,
                    2131755009
                ) { fallback?.load(imageView) }
        }

        /**
         * Unlike load(ImageView), this skips ImageUriResolver and the fallback chain: it passes
         * the raw url and relies on fallbackDrawable through display.
         */
        fun load(imageView: ImageView, fallbackDrawable: Drawable) {
            ImageLoader
                .getInstance(context.context)
                .display(ImageRequest(url, resultType), imageView, fallbackDrawable)
        }

        override fun load(handler: ImageHandler) {
            with(handler) {
                Logger.i("BranchFinderEntity", "onUrl: ")
                // Draws only when clickListener.isAllowedPackage(url) returns false; a true result
                // leaves the holder's view untouched here.
                if (!clickListener.isAllowedPackage(url)) load(imageView)
            }
        }

        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeString(url)
            // resultType is stored by its enum name, so renaming a LinkType constant changes
            // what is written.
            out.writeString(resultType.name)
            // A nested Url or other Image fallback writes its own fields recursively, so a whole
            // fallback chain is serialised; a null fallback is written as a null marker.
            out.writeParcelable(fallback, 0)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * A letter tile backed by a [Url]; [name] comes from its `name` query parameter.
     */
    class LetterTile internal constructor(
        private val url: Url
    ) : Image() {

        /**
         * Parsed eagerly at construction, so the !! throws when the URL has no name parameter; a
         * url ending in "?name=Ann" gives "Ann".
         */
        val name: String = Uri.parse(url.url).getQueryParameter("name")!!

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<LetterTile> = LetterTileCreator()

            /**
             * Creates a [LetterTile] from a [Url].
             */
            @JvmStatic
            internal fun create(url: Url): LetterTile = LetterTile(url)
        }

        override fun load(imageView: ImageView) = url.load(imageView)

        fun load(imageView: ImageView, fallbackDrawable: Drawable) = url.load(imageView, fallbackDrawable)

        /**
         * Unlike Url, this always draws into the holder's imageView, with no clickListener check
         * first.
         */
        override fun load(handler: ImageHandler) {
            with(handler) {
                Logger.i("BranchFinderEntity", "onLetterTile")
                load(imageView)
            }
        }

        override fun describeContents(): Int = 0

        /**
         * name is not written because it is derived from url whenever an instance is constructed.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeParcelable(url, i)
        }

    }

    /**
     * An Android resource backed by a [Url].
     */
    class AndroidResource internal constructor(
        private val url: Url,

        /**
         * The package id.
         */
        val packageId: String,

        /**
         * The drawable resource.
         */
        val resourceId: Int
    ) : Image() {

        companion object {
            @JvmField
            internal val PARCELER = AndroidResourceFactory

            @JvmField
            val CREATOR: Parcelable.Creator<AndroidResource> = AndroidResourceCreator()

            /**
             * Translates an URL to an [AndroidResource]
             */
            @JvmStatic
            internal fun create(context: Context, url: Url) = with(PARCELER) { createAndroidResource(context, url) }
        }

        override fun load(imageView: ImageView) = url.load(imageView)

        fun load(imageView: ImageView, fallbackDrawable: Drawable) = url.load(imageView, fallbackDrawable)

        override fun load(handler: ImageHandler) {
            with(handler) {
                Logger.i("BranchFinderEntity", "onAndroidResource: ")
                // refresh() runs before drawing, and the image is then always drawn through the
                // wrapped Url.
                clickListener.refresh()
                load(imageView)
            }
        }

        /**
         * Written order is url, packageId, resourceId; a reader must follow it exactly.
         */
        override fun writeToParcel(out: Parcel, i: Int) {
            out.writeParcelable(url, i)
            out.writeString(packageId)
            out.writeInt(resourceId)
        }

        override fun describeContents() = 0
    }

    /**
     * A shortcut icon identified by [packageId], [user] and [shortcutId].
     */
    class Shortcut internal constructor(
        private val scope: CoroutineScope = BranchScopes.appScope,

        internal val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,

        val packageId: String,

        val user: UserHandle,

        val shortcutId: String
    ) : Image() {

        /**
         * Handler that loads the shortcut icon.
         */
        private val shortcutHandler by lazy { ShortcutHandler.DEFAULT }

        companion object {
            @JvmField
            internal val PARCELER = ShortcutParcelHelper

            @JvmField
            val CREATOR: Parcelable.Creator<Shortcut> = ShortcutImageCreator()

            /**
             * Reads a [Shortcut] from a [Parcel].
             */
            @JvmStatic
            fun create(parcel: Parcel): Shortcut = with(PARCELER) { readShortcut(parcel) }

            /**
             * Creates a [Shortcut] from a [packageId], a [user] handle and a [shortcutId].
             */
            @JvmStatic
            internal fun create(
                packageId: String,
                user: UserHandle,
                shortcutId: String,
                scope: CoroutineScope,
                dispatcher: CoroutineDispatcher
            ): Shortcut = with(PARCELER) { createShortcut(packageId, user, shortcutId, scope, dispatcher) }

            /**
             * Writes a [Shortcut] instance to a [Parcel]
             */
            @JvmStatic
            fun write(shortcut: Shortcut, parcel: Parcel, i: Int) {
                // Both write and writeToParcel go through writeShortcut, so the parcel layout is
                // defined in one place alongside readShortcut.
                with(PARCELER) { writeShortcut(shortcut, parcel, i) }
            }
        }

        /**
         * No placeholder is passed here, so a null shortcut drawable clears the view.
         */
        override fun load(imageView: ImageView) = load(imageView, shortcutHandler)

        fun load(imageView: ImageView, fallbackDrawable: Drawable) =
            load(imageView, shortcutHandler, fallbackDrawable)

        /**
         * Draws only when clickListener.launchComponent returns false for packageId and
         * shortcutId, with presenter's title or an empty string.
         */
        override fun load(handler: ImageHandler) {
            with(handler) {
                Logger.i("BranchFinderEntity", "onShortcut: ")
                if (!clickListener.launchComponent(
                        packageId,
                        shortcutId,
                        presenter.title?.toString() ?: ""
                    )
                ) load(imageView)
            }
        }

        /**
         * The drawable is fetched on ioDispatcher and set back on the main thread. Unlike app
         * icons, the result is not cached, so each call loads again.
         */
        private fun load(view: ImageView, handler: ShortcutHandler, placeholder: Drawable? = null) {
            scope.launch(Dispatchers.Main.immediate) {
                val drawable = withContext(ioDispatcher) {
                    handler.loadShortcutDrawable(context.context, shortcutId, packageId, user)
                }
                view.setImageDrawable(drawable ?: placeholder)
            }
        }

        override fun writeToParcel(out: Parcel, i: Int) = with(PARCELER) {
            writeShortcut(this@Shortcut, out, i)
        }

        override fun describeContents(): Int = 0
    }

    /**
     * A placeholder image showing the default icon.
     */
    class Stub internal constructor(
        val value: String? = null
    ) : Image() {
        companion object {
            @JvmField
            internal val PARCELER = StubImageFactory

            @JvmField
            val CREATOR: Parcelable.Creator<Stub?> = StubCreator()

            /**
             * Creates a [Stub] object.
             */
            @JvmStatic
            internal fun create(value: String?): Stub = with(PARCELER) { Stub(value) }
        }

        /**
         * Uses the same fixed drawable id 2131755009; a null from getDrawable clears the view
         * rather than throwing as AppIcon's !! would.
         */
        override fun load(imageView: ImageView) {
            imageView.setImageDrawable(context.getDrawable(2131755009))
        }

        /**
         * fallbackDrawable is shown as is; value plays no part in drawing.
         */
        fun load(imageView: ImageView, fallbackDrawable: Drawable) {
            imageView.setImageDrawable(fallbackDrawable)
        }

        /**
         * Builds a Url for the same drawable id inside the app's own package and wraps it as an
         * AndroidResource. The holder path then runs clickListener.refresh() and draws through Url
         * loading.
         */
        override fun load(handler: ImageHandler) {
            AndroidResource.create(
                context.context,
                Url.create(
                    makeResUri(context.getPackageName(), 2131755009).toString(),
                    LinkType.SUGGESTED_APPS,
                    null
                )
            ).run { load(handler) }
        }

        private fun makeResUri(pkg: String, res: Int): Uri {
            return Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://$pkg/$res")
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(out: Parcel, i: Int) {
            // Only value is written, and it may be null.
            out.writeString(value)
        }
    }
}
