/*
 * Models search results as a closed family of Parcelable entities, each wrapping an EntityActions
 * object that supplies its id, container type, impression tracking and launch behaviour.
 * Subclasses keep their text as raw strings in the constructor. The CharSequence forms are
 * converted lazily with toSpanned and marked @IgnoredOnParcel, so only the raw strings cross a
 * Parcel and the spanned text is rebuilt on first access after unparceling. The open methods
 * funnel into ActionsLauncher.launch with the entity's actions, the caller's listener or a default
 * one, and a type-specific callback. The companion marshal turns any entity into bytes through a
 * Parcel.
 */
package io.branch.search.ui

import android.content.ComponentName
import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.os.UserHandle
import android.view.View
import bridge.GroupDataRequest
import launcher.ActionsListener
import app.launcher.InstallState
import io.branch.search.internal.ResultEntity
import search.suggest.UnifiedEntity
import io.branch.search.internal.ui.ActionsCallbacks
import io.branch.search.internal.ui.ActionsDefaults
import io.branch.search.internal.ui.ActionsLauncher
import io.branch.search.internal.ui.EntityActions
import io.branch.search.internal.ui.toSpanned
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Base entity class, backed by its entity actions.
 */
@Suppress("unused")
sealed class BranchEntity : Parcelable {

    /**
     * Each subclass overrides this in its constructor, some with a narrower EntityActions subtype
     * such as GroupActions or AutoSuggestionActions, and the base members id and trackImpressions
     * read it, so it must be set before either is used.
     */
    internal abstract val entityActions: EntityActions
    /**
     * Stays null for the subclasses that do not override it (SearchMore, AutoSuggestion and
     * Contact); the others take it as a constructor argument, which may itself be null.
     */
    open val adState: InstallState? = null

    /**
     * Id of this entity.
     */
    val id: Int get() = entityActions.id

    /**
     * Tracks impressions of this entity on the given view.
     */
    fun trackImpressions(v: View) {
        // Pure delegation: the base class keeps no impression state of its own, so every call,
        // including a repeated one for the same view, is forwarded to entityActions.
        entityActions.trackImpressions(v)
    }

    /**
     * Marshals the given entity to a byte array.
     */
    internal companion object {
        @JvmStatic
        internal fun marshal(branchEntity: BranchEntity): ByteArray {
            // Takes a Parcel from the platform pool; it has to be recycled once the bytes have
            // been read out.
            val p = Parcel.obtain()
            // writeParcelable records the concrete class name ahead of the fields, so the bytes
            // say which subclass to rebuild; flags 0 asks for a plain write.
            p.writeParcelable(branchEntity, 0)
            // marshall returns a new byte array holding the written data, so the result stays
            // usable after the Parcel is recycled; recycling first would leave nothing to read.
            val marshall = p.marshall()
            p.recycle()
            return marshall
        }
    }

    // region Group

    /**
     * Entity encapsulating group info.
     */
    @Parcelize
    class Group internal constructor(
        override val entityActions: EntityActions.GroupActions,
        internal val groupID: String,
        internal val _title: String,
        val image: Image.GroupIcons,
        override val adState: InstallState?
    ) : BranchEntity() {

        /**
         * Group has a single construction path, so create passes its arguments straight to the
         * constructor and is exposed statically to Java.
         */
        companion object {
            @JvmStatic
            internal fun create(
                entityActions: EntityActions.GroupActions,
                groupID: String,
                title: String,
                image: Image.GroupIcons,
                adState: InstallState?
            ): Group = Group(entityActions, groupID, title, image, adState)

            /**
             * Compile-time constant string tied to the Group type; it is a fixed literal and does
             * not depend on any entity's data.
             */
            internal const val INTENT_EXTRA = "BranchEntity#Group"
        }

        /**
         * The group header title.
         */
        @IgnoredOnParcel
        val title: CharSequence by lazy {
            // Computed once, on the first read, from the parceled raw title; after a round trip
            // through a Parcel it is recomputed rather than restored.
            _title.toSpanned()
        }

        /**
         * Prepares a request for this group's data.
         */
        fun groupDataRequest(): GroupDataRequest {
            // Builds a fresh request on each call, pairing this group's id with an invoker that
            // holds a reference to this entity.
            return GroupDataRequest(groupID, GroupActionInvoker(this))
        }
    }

    // endregion

    // region Rich content

    /**
     * Entity encapsulating rich content data.
     */
    @Parcelize
    class RichContent internal constructor(
        override val entityActions: EntityActions.EntityActionsCreator,
        val contentImage: Image.LargeImage,
        val contentTitle: String,
        val source: SourceData,
        override val adState: InstallState?
    ) : BranchEntity() {

        companion object {
            @JvmStatic
            internal fun create(
                entityActions: EntityActions.EntityActionsCreator,
                contentImage: Image.LargeImage,
                contentTitle: String,
                source: SourceData,
                adState: InstallState?
            ): RichContent {
                // Plain constructor call with the arguments in the same order; the factory adds no
                // defaults or checks.
                return RichContent(
                    entityActions,
                    contentImage,
                    contentTitle,
                    source,
                    adState
                )
            }
        }

        /**
         * Open this rich content.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // With @JvmOverloads, Java sees open(context) and open(context, listener); either way
            // a missing listener is replaced by ActionsDefaults.defaultListener() before launch,
            // and RichContent passes its own callback.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.RichContentCallback
            )
        }
    }

    // endregion

    // region App

    /**
     * App entity.
     */
    @Parcelize
    class App internal constructor(
        override val entityActions: EntityActions,
        internal val _title: String,
        val icon: Image,
        internal val packageName: String,
        val componentName: ComponentName?,
        val userHandle: UserHandle,
        override val adState: InstallState?
    ) : BranchEntity() {

        /**
         * Three ways in: create and fromLocal go through AppEntityFactory, while createApp calls
         * the constructor directly and is the only one of them that accepts a null component.
         */
        companion object {
            @JvmStatic
            internal fun create(
                entityActions: EntityActions,
                title: String,
                icon: Image,
                packageName: String,
                componentName: ComponentName,
                userHandle: UserHandle,
                adState: InstallState?
            ): App {
                // Unlike the constructor, create requires a non-null component; building the App
                // itself is left to AppEntityFactory.createApp.
                return AppEntityFactory.createApp(
                    entityActions,
                    title,
                    icon,
                    packageName,
                    componentName,
                    userHandle,
                    adState
                )
            }

            @JvmStatic
            fun fromLocal(
                title: String,
                userHandle: UserHandle,
                componentName: ComponentName
            ): App {
                // Public entry point that needs only a title, user and component; the remaining
                // fields are left to AppEntityFactory.createSuggestedApp.
                return AppEntityFactory.createSuggestedApp(title, userHandle, componentName)
            }

            /**
             * An app of the local (SSML) search: [component] is null when the app has no
             * launcher activity for [user]; [color] is its install state, none for local apps.
             */
            internal fun createApp(
                actionParams: EntityActions,
                nameUi: String,
                icon: Image,
                packageName: String,
                component: ComponentName?,
                user: UserHandle,
                color: InstallState?
            ): App = App(actionParams, nameUi, icon, packageName, component, user, color)
        }

        /**
         * AppTitleSupplier(this) serves as the lazy initializer, so the title is computed once
         * from this entity on first read and is never written to a Parcel.
         */
        @IgnoredOnParcel
        val title: CharSequence by lazy(AppTitleSupplier(this))

        /**
         * Read through to entityActions on every access rather than cached, like the same property
         * on Shortcut and AppStore.
         */
        val containerType: String get() = entityActions.containerType

        // Apps carry no description.
        val description: CharSequence? get() = null

        /**
         * Apps fill only the primary slot with their icon and leave the secondary slot null,
         * whereas Shortcut and AppStore can supply both.
         */
        val primaryImage: Image get() = icon

        val secondaryImage: Image? get() = null

        /**
         * Open this App entity.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Launches with the app-specific callback; the null-listener fallback is the same as
            // in every other open method here.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.AppCallback
            )
        }
    }

    // endregion

    // region Shortcut

    /**
     * Shortcut entity.
     */
    @Parcelize
    class Shortcut internal constructor(
        override val entityActions: EntityActions,
        internal val _title: String,
        internal val _description: String?,
        val icon: Image,
        val appIcon: Image?,
        override val adState: InstallState?
    ) : BranchEntity() {

        /**
         * create and createShortcut both call the constructor with the same argument order; only
         * their parameter names differ, so either builds the same Shortcut from the same values.
         */
        companion object {
            @JvmStatic
            internal fun create(
                entityActions: EntityActions,
                title: String,
                description: String?,
                icon: Image,
                appIcon: Image?,
                adState: InstallState?
            ): Shortcut = Shortcut(entityActions, title, description, icon, appIcon, adState)

            /**
             * A shortcut of the local (SSML) search: [payload] is its description and
             * [linkedActions] its install state, both none for local shortcuts.
             */
            internal fun createShortcut(
                creator: EntityActions,
                nameUi: String,
                payload: String?,
                shortcutImage: Image,
                appIcon: Image?,
                linkedActions: InstallState?
            ): Shortcut = Shortcut(creator, nameUi, payload, shortcutImage, appIcon, linkedActions)
        }

        @IgnoredOnParcel
        val title: CharSequence by lazy { _title.toSpanned() }

        /**
         * A null raw description stays null here; no empty string is substituted, so callers must
         * handle a null description.
         */
        @IgnoredOnParcel
        val description: CharSequence? by lazy { _description?.toSpanned() }

        val containerType: String get() = entityActions.containerType

        val primaryImage: Image get() = icon

        /**
         * The app icon fills the secondary slot and may be null, while primaryImage always returns
         * the non-null shortcut icon.
         */
        val secondaryImage: Image? get() = appIcon

        /**
         * Open this Shortcut entity.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Same launch pattern as the other entities, with the shortcut callback.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.ShortcutCallback
            )
        }
    }

    // endregion

    // region AppStore

    /**
     * AppStore entity.
     */
    @Parcelize
    class AppStore internal constructor(
        override val entityActions: EntityActions,
        internal val _name: String,
        internal val _description: String?,
        val icon: Image,
        val screenshots: List<Image>,
        val averageRating: Float,
        val ratingsCount: Long,
        val downloadsCount: String,
        val appSizeInMB: String,
        private val packageName: String,
        override val adState: InstallState?
    ) : BranchEntity() {

        /**
         * Public, unlike the App and Group factories; every argument is forwarded, in the order
         * received, to AppStoreFactory.createAppStore.
         */
        companion object {
            @JvmStatic
            fun create(
                entityActions: EntityActions,
                title: String,
                description: String?,
                icon: Image,
                assetLinks: List<Image>,
                averageRating: Float,
                ratingsCount: Long,
                downloadsCount: String,
                App_size_in_mb: String,
                packageName: String,
                adState: InstallState?
            ): AppStore {
                // Construction is delegated, and this companion adds no checks of its own on
                // rating, counts or sizes.
                return AppStoreFactory.createAppStore(
                    entityActions,
                    title,
                    description,
                    icon,
                    assetLinks,
                    averageRating,
                    ratingsCount,
                    downloadsCount,
                    App_size_in_mb,
                    packageName,
                    adState
                )
            }
        }

        /**
         * Name and description come from supplier objects that are handed this entity; each runs
         * once, on first access, and neither result is parceled.
         */
        @IgnoredOnParcel
        val title: CharSequence by lazy(AppStoreNameSupplier(this))

        @IgnoredOnParcel
        val description: CharSequence? by lazy(AppStoreDescriptionSupplier(this))

        /**
         * Like the other containerType getters, this reads through to entityActions on every
         * access.
         */
        val containerType: String get() = entityActions.containerType

        val primaryImage: Image get() = icon

        // The first screenshot, if any.
        val secondaryImage: Image? get() = screenshots.firstOrNull()

        /**
         * Open this AppStore entity.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Unlike the shared callback objects used elsewhere, this callback is built anew on
            // each call and carries the rating, ratings count, downloads count and size stored on
            // this entity.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.AppStoreCallback(
                    averageRating,
                    ratingsCount,
                    downloadsCount,
                    appSizeInMB
                )
            )
        }
    }

    // endregion

    // region SearchMore

    /**
     * Entity that searches further within an app.
     */
    @Parcelize
    class SearchMore internal constructor(
        override val entityActions: EntityActions,
        internal val _name: String,
        val appIcon: Image
    ) : BranchEntity() {

        /**
         * No adState parameter, so a SearchMore always reports the base class's null install
         * state.
         */
        companion object {
            @JvmStatic
            fun create(
                entityActions: EntityActions,
                name: String,
                appIcon: Image
            ): SearchMore = SearchMore(entityActions, name, appIcon)
        }

        /**
         * The app's name.
         */
        @IgnoredOnParcel
        val appName: CharSequence by lazy {
            // Spanned once from the raw app name and rebuilt from it after unparceling.
            _name.toSpanned()
        }

        /**
         * Open this SearchMore entity.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Launches with the search-more callback and the usual listener fallback.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.SearchMoreCallback
            )
        }
    }

    // endregion

    // region AutoSuggestion

    /**
     * Auto-suggestion entity.
     */
    @Parcelize
    class AutoSuggestion internal constructor(
        override val entityActions: EntityActions.AutoSuggestionActions,
        internal val _suggestion: String,
        val image: Image
    ) : BranchEntity(), ResultEntity {

        companion object {
            /**
             * Returns the constructor result directly; the return type is inferred as
             * AutoSuggestion.
             */
            @JvmStatic
            fun create(
                entityActions: EntityActions.AutoSuggestionActions,
                suggestion: String,
                image: Image
            ) = AutoSuggestion(entityActions, suggestion, image)
        }

        /**
         * Text suggestion, to be displayed on the list.
         */
        @IgnoredOnParcel
        val suggestion: CharSequence by lazy {
            // Converted once on first read; only the raw suggestion string is parceled.
            _suggestion.toSpanned()
        }

        /**
         * Returns whatever entityActions.parseJson holds at call time; nothing is built or cached
         * here.
         */
        override fun getParseJson(): JSONObject = entityActions.parseJson

        /**
         * The reason string is passed through unchanged to entityActions.
         */
        override fun getRemovalJson(reason: String): JSONObject = entityActions.getRemovalJson(reason)

        /**
         * AutoSuggestion has no open method. Its ResultEntity role is fully delegated to
         * entityActions.
         */
        override fun prepareUnifiedEntity(): UnifiedEntity = entityActions.prepareUnifiedEntity()
    }

    // endregion

    // region Contact

    /**
     * Contact entity for contacts results.
     */
    @Parcelize
    class Contact internal constructor(
        override val entityActions: EntityActions,
        internal val _name: String,
        val image: Image,
        val actions: List<ContactAction>
    ) : BranchEntity() {

        companion object {
            /**
             * create goes through ContactFactory, and createContact in turn calls create, so both
             * paths end in the same factory call.
             */
            @JvmStatic
            fun create(
                entityActions: EntityActions,
                name: String,
                image: Image,
                actions: List<ContactAction>
            ) = ContactFactory.createContact(entityActions, name, image, actions)

            /** A contact of the local (SSML) search, with its actions. */
            internal fun createContact(
                creator: EntityActions,
                nameUi: String,
                contactImage: Image,
                actions: List<ContactAction>
            ) = create(creator, nameUi, contactImage, actions)
        }

        /**
         * The display name is spanned once from the raw name, and only that raw name is parceled.
         */
        @IgnoredOnParcel
        val name: CharSequence by lazy { _name.toSpanned() }

        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Contacts use the default actions callback rather than a type-specific one.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.DefaultActionsCallback
            )
        }
    }

    // endregion

    // region Hero Ad

    /**
     * Hero ad entity.
     */
    @Parcelize
    class HeroAd internal constructor(
        override val entityActions: EntityActions,
        internal val _title: String,
        internal val _description: String?,
        val icon: Image,
        internal val _callToAction: String,
        override val adState: InstallState?
    ) : BranchEntity() {

        companion object {
            /**
             * The parameter order (title, icon, description) differs from the constructor's
             * (title, description, icon); the body reorders them, so positional callers must
             * follow this signature, not the constructor's.
             */
            @JvmStatic
            fun create(
                entityActions: EntityActions,
                title: String,
                icon: Image,
                description: String?,
                callToAction: String,
                adState: InstallState?
            ) = HeroAd(
                entityActions,
                title,
                description,
                icon,
                callToAction,
                adState
            )
        }

        /**
         * The title of the ad.
         */
        @IgnoredOnParcel
        val title: CharSequence by lazy { _title.toSpanned() }

        /**
         * The description of the ad. May be null.
         */
        @IgnoredOnParcel
        val description: CharSequence? by lazy { _description?.toSpanned() }

        /**
         * The call to action text.
         */
        @IgnoredOnParcel
        val callToAction: CharSequence by lazy { _callToAction.toSpanned() }

        /**
         * Open this AD.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Launches with the hero-ad callback and the usual listener fallback.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.HeroAdCallback
            )
        }
    }

    // endregion

    // region Related App

    @Parcelize
    class RelatedApp internal constructor(
        override val entityActions: EntityActions,
        internal val _title: String,
        internal val _description: String?,
        val icon: Image,
        override val adState: InstallState?
    ) : BranchEntity() {

        companion object {
            /**
             * As in HeroAd.create, icon comes before description here and is swapped into
             * constructor order below.
             */
            @JvmStatic
            fun create(
                entityActions: EntityActions,
                title: String,
                icon: Image,
                description: String?,
                adState: InstallState?
            ) = RelatedApp(
                entityActions,
                title,
                description,
                icon,
                adState
            )
        }

        /**
         * The title of the app.
         */
        @IgnoredOnParcel
        val title: CharSequence by lazy { _title.toSpanned() }

        /**
         * The description of the app. May be null.
         */
        @IgnoredOnParcel
        val description: CharSequence? by lazy { _description?.toSpanned() }

        /**
         * Open this App.
         */
        @JvmOverloads
        fun open(context: Context, listener: ActionsListener? = null) {
            // Launches with the related-app callback and the usual listener fallback.
            ActionsLauncher.launch(
                entityActions,
                context,
                listener ?: ActionsDefaults.defaultListener(),
                ActionsCallbacks.RelatedAppCallback
            )
        }
    }

    // endregion

    // region Source data

    /**
     * Entity that encapsulates the content source info.
     */
    @Parcelize
    class SourceData internal constructor(
        val rating: Float?,
        val summary: String?,
        val name: String,
        val icon: Image,
        internal val packageName: String
    ) : Parcelable {
        /**
         * SourceData is a Parcelable value holder, not a BranchEntity, so it has no actions, id or
         * open method; it is parceled as part of the RichContent that holds it.
         */
        companion object {
            @JvmStatic
            fun create(
                rating: Float?,
                summary: String?,
                name: String,
                icon: Image,
                packageName: String
            ): SourceData {
                // Plain constructor call; rating and summary may be null, while name, icon and
                // packageName are required.
                return SourceData(rating, summary, name, icon, packageName)
            }
        }
    }

    // endregion
}
