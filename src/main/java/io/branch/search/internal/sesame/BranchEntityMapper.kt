/*
 * Converts an array of Shortcut results into Branch UI entities and wraps them in at most one
 * SearchResultsGroup. mapResults hands each shortcut to the injected EntityFactory and keeps
 * whatever non-null entity comes back. AppEntityFactory handles only app components, while
 * SuggestedEntityFactory also builds contacts and links. Both factories resolve the user from the
 * open action's userSerial through UserCache, take ranks from virtualRequest.nextRank() in the
 * order they build things, and record a plain result on the same VirtualRequest alongside each
 * entity they return.
 */
package io.branch.search.internal.sesame

import app.launcher.ContactActionFactory
import app.search3.Shortcut
import app.search3.PinnedShortcutAction
import app.search3.ShortcutTypes
import app.search3.StandardIntent
import android.net.Uri
import android.os.UserHandle
import io.branch.search.internal.AnalyticsManager
import io.branch.search.internal.LinkType
import io.branch.search.internal.LinkingParser
import io.branch.search.internal.RawEntity
import io.branch.search.internal.analytics.VirtualRequest
import io.branch.search.internal.cache.UserCache
import io.branch.search.internal.context.SearchContext
import io.branch.search.internal.image.LetterTileRequestHandler
import io.branch.search.internal.ui.EntityActions
import io.branch.search.internal.ui.SearchResultsGroup
import io.branch.search.internal.util.AppContextHelper
import io.branch.search.internal.workflow.action.SsmlWorkflowAction
import io.branch.search.ui.BranchEntity
import io.branch.search.ui.ContactAction
import io.branch.search.ui.Image
import io.branch.search.ui.AppIconFactory
import io.branch.search.ui.ShortcutParcelHelper
import io.branch.search.ui.StubImageFactory

/**
 * A class to map all the modern entities into Branch UI entities.
 */
internal class BranchEntityMapper(
    private val searchContext: SearchContext, private val entityFactory: EntityFactory,
) {

    /**
     * Keeps the input order. If no entity is produced, the result is an empty list; otherwise it
     * is one group named containerType with no header. For example, three shortcuts where one
     * throws and one maps to null yield a single group holding one entity.
     */
    fun mapResults(results: Array<Shortcut>, containerType: String, virtualRequest: VirtualRequest): List<SearchResultsGroup> {
        val entities = ArrayList<BranchEntity>()
        // Each array element is one Shortcut, passed as it stands to the factory together with the
        // shared virtualRequest.
        results.forEach { modernList ->
            val entity: BranchEntity? = try {
                // Any Exception thrown while building is caught here, so one bad shortcut cannot
                // abort the whole mapping.
                entityFactory.create(modernList, virtualRequest, searchContext.contextDelegate)
            } catch (e: Exception) {
                // This catch also receives the NullPointerException from an unknown user serial
                // and the NoWhenBranchMatchedException from unsupported link params. Both are
                // logged and the shortcut is dropped.
                searchContext.analytics.logMessageError("SesameModernBranchMapper.map", e.message, e)
                null
            }
            // A null result means the factory does not handle that shortcut type, so it is skipped
            // silently without any log entry.
            if (entity != null) entities.add(entity)
        }
        // Returns no group at all rather than an empty one, so callers never get a group without
        // entities.
        if (entities.isEmpty()) return emptyList()

        // This local shadows the results parameter from here on; it is the single group that gets
        // returned.
        val results = SearchResultsGroup(
            header = null,
            headerImage = null,
            entities = entities,
            groupName = containerType
        )

        return listOf(results)
    }

    /**
     * Interface for converting the [Shortcut] into [BranchEntity] for a given context.
     */
    interface EntityFactory {
        /**
         * Returns null for shortcut types the factory does not support. It may throw, and
         * mapResults relies on catching that.
         */
        fun create(shortcut: Shortcut, virtualRequest: VirtualRequest, contextDelegate: AppContextHelper): BranchEntity?
    }

    /**
     * Factory for Apps results.
     */
    object AppEntityFactory : EntityFactory {
        /**
         * Gives the singleton object back typed as the EntityFactory interface.
         */
        val instance: EntityFactory get() = this

        override fun create(
            shortcut: Shortcut,
            virtualRequest: VirtualRequest,
            contextDelegate: AppContextHelper
        ): BranchEntity? {
            // Initialises the user cache if needed before the lookup below uses it.
            val userCache = UserCache.initAndGet(contextDelegate.context)

            val action = shortcut.openAction
            // The !! throws when no UserHandle matches the serial; mapResults catches this and
            // drops the shortcut.
            val user = userCache.findUserHandle(action.userSerial)!!

            val type = shortcut.type
            // Only ShortcutTypes.appComponent produces an entity here; every other type returns
            // null.
            return when (type) {
                ShortcutTypes.appComponent -> {
                    // packageName comes from the virtual request, params are built from the open
                    // action, and the rank is taken now, so each app consumes exactly one rank.
                    val raw = RawEntity(
                        packageName = virtualRequest.packageName,
                        requestId = virtualRequest.requestId,
                        rank = virtualRequest.nextRank(),
                        entityId = shortcut.packageName,
                        user = user,
                        searchableValue = shortcut.primaryLabelHtml,
                        params = SsmlWorkflowAction.buildParams(action),
                        linkType = LinkType.LOCAL_SEARCH_LINK,
                        preSelectedData = shortcut.packageName,
                        resultCategory = "app_search",
                        ssmlActionType = SsmlWorkflowAction.toSsml(type)
                    )
                    // The raw entity is recorded on the virtual request before the UI entity
                    // exists, so it is already recorded even if building the entity below fails.
                    virtualRequest.addPlainResult(raw)
                    // The entity's action params wrap the same RawEntity, so the request id and
                    // rank match what was just recorded.
                    val params = EntityActions.AppEntityParams(raw)

                    // Create the app entity variant
                    BranchEntity.App.createApp(
                        actionParams = params,
                        nameUi = shortcut.primaryLabelHtml,
                        icon = getAppIcon(shortcut, contextDelegate, user) ?: StubImageFactory.createStubImage(
                            Image.Stub.PARCELER
                        ),
                        packageName = shortcut.packageName,
                        component = action.component ?: contextDelegate.getLaunchComponent(
                            shortcut.packageName,
                            user
                        ),
                        user = user,
                        color = null
                    )
                }
                else -> null
            }
        }

        /**
         * Uses the action's own component when present, otherwise the package's launch component
         * for that user. When neither exists it returns null, and callers then fall back to a stub
         * image.
         */
        fun getAppIcon(shortcut: Shortcut, contextDelegate: AppContextHelper, user: UserHandle): Image.AppIcon? {
            val component = shortcut.openAction.component
                ?: contextDelegate.getLaunchComponent(shortcut.packageName, user)
            return component?.let { AppIconFactory.createDefaultAppIcon(Image.AppIcon.PARCELER, it, user) }
        }
    }

    /**
     * Factory for suggested results: apps, contacts and links.
     */
    object SuggestedEntityFactory : EntityFactory {
        /**
         * Gives the singleton object back typed as the EntityFactory interface.
         */
        val instance: EntityFactory get() = this

        override fun create(
            shortcut: Shortcut,
            virtualRequest: VirtualRequest,
            contextDelegate: AppContextHelper
        ): BranchEntity? {
            val userCache = UserCache.initAndGet(contextDelegate.context)
            val action = shortcut.openAction
            // Same lookup as in AppEntityFactory; an unknown serial throws and mapResults drops
            // the shortcut.
            val user = userCache.findUserHandle(action.userSerial)!!

            // The when checks app components first, then membership in contactTypes, then in
            // linkTypes; the first branch that matches wins, and unmatched types yield null.
            val t = shortcut.type
            return when (t) {
                // APP ENTITY VARIANT //
                ShortcutTypes.appComponent -> {
                    // Unlike AppEntityFactory, this uses the fixed package name "app", no params,
                    // and the SUGGESTED_APPS link type.
                    val raw = RawEntity(
                        packageName = "app",
                        requestId = virtualRequest.requestId,
                        rank = virtualRequest.nextRank(),
                        entityId = shortcut.packageName,
                        user = user,
                        searchableValue = shortcut.primaryLabelHtml,
                        params = null,
                        linkType = LinkType.SUGGESTED_APPS,
                        preSelectedData = shortcut.packageName,
                        resultCategory = "suggested_apps",
                        ssmlActionType = SsmlWorkflowAction.toSsml(t)
                    )
                    // As in the app factory, the raw entity is recorded before the UI entity is
                    // built.
                    virtualRequest.addPlainResult(raw)

                    // Create the app entity variant
                    BranchEntity.App.createApp(
                        actionParams = EntityActions.AppEntityParams(raw),
                        nameUi = shortcut.primaryLabelHtml,
                        icon = getAppIcon(shortcut, contextDelegate, user) ?: StubImageFactory.createStubImage(
                            Image.Stub.PARCELER
                        ),
                        packageName = shortcut.packageName,
                        component = action.component ?: contextDelegate.getLaunchComponent(
                            shortcut.packageName,
                            user
                        ),
                        user = user,
                        color = null
                    )
                }

                // CONTACT ENTITY VARIANT //
                in ShortcutTypes.contactTypes -> {
                    // Fall back to a letter tile when the contact has no icon
                    val uri = action.iconUri ?: LetterTileRequestHandler.createUri(
                        name = shortcut.primaryLabelPlain,
                        id = Uri.parse(shortcut.id).lastPathSegment
                    )
                    // Secondary actions of the contact; each one becomes a ContactAction below.
                    val actions = shortcut.additionalActions
                    // The contact's creator takes its rank here, before the argument list of
                    // createContact is evaluated. As a result, the contact's rank is always taken
                    // before those of its additional actions, which then take ranks in list order.
                    val creator = EntityActions.EntityActionsCreator(
                        entityHash = action.shortcutId.hashCode(),
                        ssmlText = null,
                        links = LinkingParser.parseString(SsmlWorkflowAction.buildParams(action)),
                        actIntent = null,
                        packageName = shortcut.packageName,
                        actionPackageName = action.packageName,
                        user = user,
                        userSerial = action.userSerial,
                        sessionId = AnalyticsManager.getSessionId(),
                        requestId = virtualRequest.requestId,
                        rank = virtualRequest.nextRank(),
                        searchableTerm = shortcut.id,
                        queryType = "zero_state",
                        resultCategory = "suggested_links",
                        ssmlType = SsmlWorkflowAction.toSsml(t),
                        clickImpressionRequestId = null,
                        linkedActions = null
                    )
                    // Inside this initializer, shortcut still refers to the parameter, because the
                    // new local only comes into scope after this declaration. The lambda below
                    // therefore reads the original Shortcut's label and id.
                    val shortcut = BranchEntity.Contact.createContact(
                        creator = creator,
                        nameUi = shortcut.primaryLabelHtml,
                        contactImage = Image.Url.PARCELER.createUrl(
                            url = uri.toString(),
                            resultType = LinkType.LOCAL_ZERO_STATE_LINK,
                            image = null
                        ),
                        actions = actions.map {
                            // When an action has no icon, its letter tile is built from the
                            // contact's name and id, not the action's, so it looks like the
                            // contact's main tile.
                            val iconUri = when (it.iconUri) {
                                null -> LetterTileRequestHandler.createUri(
                                    name = shortcut.primaryLabelPlain,
                                    id = Uri.parse(shortcut.id).lastPathSegment
                                )
                                else -> it.iconUri
                            }
                            // The action's own package serves as both packageName and
                            // actionPackageName, while userSerial stays the contact's. Each action
                            // also consumes its own rank.
                            val actionCreator = EntityActions.EntityActionsCreator(
                                entityHash = it.shortcutId.hashCode(),
                                ssmlText = null,
                                links = LinkingParser.parseString(
                                    SsmlWorkflowAction.buildParams(it)
                                ),
                                actIntent = null,
                                packageName = it.packageName,
                                actionPackageName = it.packageName,
                                user = user,
                                userSerial = action.userSerial,
                                sessionId = AnalyticsManager.getSessionId(),
                                requestId = virtualRequest.requestId,
                                rank = virtualRequest.nextRank(),
                                searchableTerm = it.shortcutId,
                                queryType = "zero_state",
                                resultCategory = "suggested_links",
                                ssmlType = SsmlWorkflowAction.toSsml(t),
                                clickImpressionRequestId = null,
                                linkedActions = null
                            )
                            // The action's icon URI becomes a URL image, tagged with the same link
                            // type as the contact image.
                            ContactActionFactory.createContactAction(
                                creator = actionCreator,
                                contactImage = Image.Url.PARCELER.createUrl(
                                    url = iconUri.toString(),
                                    resultType = LinkType.LOCAL_ZERO_STATE_LINK,
                                    image = null
                                ),
                                label = it.label
                            )
                        }
                    )

                    // Only the contact's creator is recorded as a plain result; the action
                    // creators are used solely to build the UI actions.
                    virtualRequest.addPlainResult(creator.create(contextDelegate, virtualRequest))
                    // The local contact entity, not the parameter, is returned here.
                    shortcut
                }

                // LINK ENTITY VARIANT //
                in ShortcutTypes.linkTypes -> {
                    // Built with the same fields as the contact creator, so a link takes one rank
                    // and is searchable by the shortcut id.
                    val creator = EntityActions.EntityActionsCreator(
                        entityHash = action.shortcutId.hashCode(),
                        ssmlText = null,
                        links = LinkingParser.parseString(SsmlWorkflowAction.buildParams(action)),
                        actIntent = null,
                        packageName = shortcut.packageName,
                        actionPackageName = action.packageName,
                        user = user,
                        userSerial = action.userSerial,
                        sessionId = AnalyticsManager.getSessionId(),
                        requestId = virtualRequest.requestId,
                        rank = virtualRequest.nextRank(),
                        searchableTerm = shortcut.id,
                        queryType = "zero_state",
                        resultCategory = "suggested_links",
                        ssmlType = SsmlWorkflowAction.toSsml(t),
                        clickImpressionRequestId = null,
                        linkedActions = null
                    )

                    // A StandardIntent shows the app icon as the main image with no logo. A
                    // PinnedShortcutAction shows the shortcut image with the app icon as its logo. Any
                    // other params type throws, so mapResults drops the shortcut.
                    val (icon, shortcutLogo) = when (val params = action.openParams) {
                        is StandardIntent -> Pair(
                            getAppIcon(shortcut, contextDelegate, user) ?: StubImageFactory.createStubImage(
                                Image.Stub.PARCELER
                            ),
                            null
                        )
                        is PinnedShortcutAction -> {
                            // For pinned shortcuts, the main image is loaded by the shortcut id
                            // from the params for this package and user, and the app icon (or a
                            // stub) becomes the logo.
                            Pair(
                                ShortcutParcelHelper.createDefaultShortcut(
                                    parceler = Image.Shortcut.PARCELER,
                                    packageName = shortcut.packageName,
                                    user = user,
                                    id = params.shortcutId
                                ),
                                getAppIcon(shortcut, contextDelegate, user) ?: StubImageFactory.createStubImage(
                                    Image.Stub.PARCELER
                                )
                            )
                        }
                        else -> throw NoWhenBranchMatchedException()
                    }

                    // Again this shadows the parameter; within its own initializer, shortcut still
                    // means the incoming Shortcut.
                    val shortcut = BranchEntity.Shortcut.createShortcut(
                        creator = creator,
                        nameUi = shortcut.primaryLabelHtml,
                        payload = null,
                        shortcutImage = icon,
                        appIcon = shortcutLogo,
                        linkedActions = null
                    )
                    // Recorded after the entity is built, so a params type that throws above
                    // leaves nothing recorded for this link.
                    virtualRequest.addPlainResult(creator.create(contextDelegate, virtualRequest))
                    shortcut
                }
                else -> null
            }
        }

        /**
         * Resolves the icon the same way as AppEntityFactory.getAppIcon, but is private to this
         * factory; it returns null when no component can be found.
         */
        private fun getAppIcon(shortcut: Shortcut, contextDelegate: AppContextHelper, user: UserHandle): Image.AppIcon? {
            val component = shortcut.openAction.component
                ?: contextDelegate.getLaunchComponent(shortcut.packageName, user)
            return component?.let { AppIconFactory.createDefaultAppIcon(Image.AppIcon.PARCELER, it, user) }
        }
    }

    companion object
}
