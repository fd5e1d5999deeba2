/*
 * Holds the search result page's list of cards and turns each one into a RecyclerView row.
 * Producer methods wrap result data in a SearchCard whose type doubles as the row's view type, and
 * pass it to upsertCard, which keeps at most one card per type. Most producers then call
 * sortAndRefresh, which reorders the list and hands each card to CardConsumer. onCreateViewHolder
 * inflates a layout and holder for each type, and onBindViewHolder casts the card data to the bean
 * that type expects. Both methods throw on a type they do not list, and itemListener and
 * cardListener must be assigned before the first bind.
 */
package app.finder.adapter

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mi.appfinder.R
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderContainer
import com.mi.appfinder.common.bean.ShortcutEntity
import model.BodyEntity
import model.AppFinderContainer
import result.ActionEntry
import com.mi.appfinder.ui.globalsearch.airag.bean.AiRagResult
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SearchInAppGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.ShortcutsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.SuggestionsGroupBean
import com.mi.appfinder.ui.globalsearch.searchPage.bean.WidgetGroupBean
import app.search7.ToggleAdapter
import app.search7.ToggleItem
import java.text.Collator
import java.util.Collections
import java.util.Locale
import logging.Logger
import app.tasks.TaskRunnable
import app.fenvevik.MatchClickHandler
import app.cache.base.SearchSourceLedge
import app.finder.search.CardSorter
import app.finder.dispatch.SearchSource
import app.finder.SearchEngine
import app.finder.CardConsumer
import app.finder.bean.AppCardData
import app.finder.bean.ContainerGroupBean
import app.finder.bean.ItemData
import app.finder.bean.JumpData
import app.finder.model.ListItem
import app.finder.bean.SettingGroupBean
import app.finder2.ShortcutLoader
import search.callback.SelectionListener
import search.callback.ProgressListener
import search.sections.SearchSection
import search.sections.SearchType
import search.sections.ContainerSearchSection
import search.sections.ToggleSearchSection
import app.search5.ComposedTask
import app.adapter.extras.AppHelper
import app.search.score.SearchScoreManager
import app.utils.CommonUtils
import app.search.config2.SearchPrefs
import app.js.coroutine.AccessibilityUtils
import app.finder.holder.AiRagViewHolder
import app.finder.holder.AiRagClickListener
import app.finder.holder.WidgetViewHolder
import app.finder.holder.ToggleViewHolder
import app.finder.holder.AppGroupViewHolder
import app.finder.holder.PermissionGroupHolder
import app.finder.holder.CardGroupViewHolder
import app.finder.holder.BaseCardViewHolder
import app.finder.holder.ExposureCardViewHolder
import app.finder.holder.ExtendsGroupCardHolder
import app.finder.holder.ToggleGroupViewHolder
import app.finder.holder.ExtendsGroupViewHolder
import app.finder.holder.FinderGroupHolder
import app.finder.holder.DividerViewHolder
import app.finder.holder.LoadingViewHolder
import app.finder.holder.SmsViewHolder
import app.finder.holder.JumpViewHolder
import app.finder.holder.SearchInAppViewHolder
import app.finder.holder.SuggestionsGroupViewHolder
import app.finder.holder.ShortcutsGroupViewHolder
import app.finder.holder.CardNode
import app.finder.holder.ToggleClickAction
import app.finder.holder.SettingsCardClickHandler
import app.util7.AppUtils
import app.search9.GradientBorderDrawable

/**
 * context is used for resources, inflation and child adapters. recyclerView is stored but never
 * read in this class. When showLoadingCard is true, producers remove the type 36 card first, and
 * the flag is passed to every group holder's bind.
 */
class SearchPageAdapter(
    @JvmField val context: Context,
    @JvmField val recyclerView: RecyclerView,
    @JvmField val showLoadingCard: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backs getItemCount and getItemViewType, so its order is the on-screen order. It is public
     * and mutable, so changes made outside the adapter bypass upsertCard's rules and its notify
     * calls.
     */
    @JvmField
    val items = ArrayList<SearchCard>()
    /**
     * A main-looper handler. In this class it only has refreshTask removed from its queue.
     */
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    /**
     * A task built around this adapter. addOnlineAppCard and addPlaceholderCard cancel any pending
     * run of it on handler when showLoadingCard is set.
     */
    @JvmField
    val refreshTask = TaskRunnable(this, 11)

    /**
     * Read only when binding types 8, 12 and 31. If it is not assigned before such a bind, Kotlin
     * throws UninitializedPropertyAccessException.
     */
    lateinit var itemListener: SelectionListener
    /**
     * Passed to every group holder's bind call and to the type 4 permission holder, so it must be
     * assigned before the first bind of those types.
     */
    lateinit var cardListener: ProgressListener

    /**
     * Adds or replaces the single type 3 card with source "APP_ONLINE", which is bound by an
     * AppGroupViewHolder created with false. A null group throws NullPointerException at the !!
     * unwrap, after the type 36 card has already been removed.
     */
    fun addOnlineAppCard(group: FinderContainer?) {
        if (showLoadingCard) {
            this.removeCardByType(36)
            this.handler.removeCallbacks(this.refreshTask)
        }
        val data = group!!
        val title = this.context.resources.getString(R.string.text_fast_search_result)
        val cardData = AppCardData(title, data.mElements)
        // If this card's data reports empty, upsertCard drops any existing type 3 card instead of
        // storing the new one.
        this.upsertCard(SearchCard.of(cardData, 3, "APP_ONLINE"))
        this.sortAndRefresh()
    }

    /**
     * Adds the type 35 card, which is inflated as a loading card. Its data is null, and upsertCard
     * exempts types 35 and 36 from the empty check. No sort runs here, so the card keeps the
     * position upsertCard gave it: appended, or the slot of the existing type 35 card.
     */
    fun addPlaceholderCard() {
        if (showLoadingCard) {
            this.removeCardByType(36)
            this.handler.removeCallbacks(this.refreshTask)
        }
        this.upsertCard(SearchCard.of(null, 35, ""))
    }

    /**
     * Stores a possibly null list as the file group, type 6, with source "FILE". A null or empty
     * list leads to the card being skipped or removed, depending on whether the group reports
     * empty.
     */
    fun addFileGroup(title: List<*>?) {
        val group = ExtendsGroupBean(this.context.resources.getString(R.string.text_search_file), 3, title)
        this.upsertCard(SearchCard.of(group, 6, "FILE"))
        this.sortAndRefresh()
    }

    /**
     * Same flow as addOnlineAppCard but for type 2, source "APP", and without touching the type 36
     * card. Type 2 rows use an AppGroupViewHolder created with true.
     */
    fun addAppCard(model: FinderContainer?) {
        val req = model!!
        val title = this.context.resources.getString(R.string.text_quick_find)
        val data = AppCardData(title, req.mElements)
        this.upsertCard(SearchCard.of(data, 2, "APP"))
        this.sortAndRefresh()
    }

    /** The cards, as the result page's clear task reads them. */
    fun getItems(): ArrayList<SearchCard> = items

    override fun getItemCount(): Int = this.items.size

    /**
     * The card's type is the view type, so the same number keys upsertCard, onCreateViewHolder and
     * onBindViewHolder.
     */
    override fun getItemViewType(pos: Int): Int = this.items[pos].type

    /**
     * Type 28 is bound by ExtendsGroupViewHolder. req may be null here because it is passed on
     * unchecked, unlike the !! in the app card methods.
     */
    fun addSmsCard(req: FinderContainer?) {
        val group = FinderExtendsGroupBean(
            this.context.resources.getString(R.string.text_sms_card_title),
            SearchSource.SMS,
            req
        )
        this.upsertCard(SearchCard.of(group, 28, "SMS"))
        this.sortAndRefresh()
    }

    /** [addSearchableCard], under the name the search-in-app entry calls. */
    fun addContainer(container: ContainerGroupBean?, source: SearchSource?, type: Int, cardName: String?) =
        addSearchableCard(container, source, type, cardName)

    /**
     * The caller chooses the view type. It must be one of the numbers onCreateViewHolder handles,
     * or creating the row throws RuntimeException. Because upsertCard replaces by type, two
     * sources added with the same type overwrite each other.
     */
    fun addSearchableCard(container: ContainerGroupBean?, source: SearchSource?, type: Int, cardName: String?) {
        val group = FinderExtendsGroupBean(cardName, source, container)
        // The source enum's name becomes the card's source string, which later tags holders and
        // CardScrollTracker entries. A null source throws here.
        val req = source!!.name
        this.upsertCard(SearchCard.of(group, type, req))
        this.sortAndRefresh()
    }

    /**
     * The container is wrapped in ContainerGroupBean with 41 before it is grouped as type 5 with
     * source "SETTINGS", so it is bound by CardGroupViewHolder.
     */
    fun addSettingsCard(req: FinderContainer?) {
        val group = FinderExtendsGroupBean(
            this.context.resources.getString(R.string.text_setting_card_title),
            SearchSource.SETTINGS,
            ContainerGroupBean(41, req!!)
        )
        this.upsertCard(SearchCard.of(group, 5, "SETTINGS"))
        this.sortAndRefresh()
    }

    /**
     * An empty list removes the type 4 card and returns without sorting. A null list throws at the
     * !! unwrap. title may be null and is stored as is.
     */
    fun addToggleCard(title: String?, toggleItems: ArrayList<ToggleItem>?) {
        val items = toggleItems!!
        // Removing the card here keeps a stale toggle card from remaining on screen once a query
        // finds no toggles.
        if (items.isEmpty()) {
            this.removeCardByType(4)
            return
        }
        this.context.resources.getString(R.string.toggle_card_title)
        val data = SettingGroupBean()
        data.items = items
        data.title = title
        this.upsertCard(SearchCard.of(data, 4, "TOGGLES"))
        this.sortAndRefresh()
    }

    /**
     * Orders the cards, then rebuilds the CardScrollTracker card order from scratch and passes every card to
     * CardConsumer. Personalized order is used only while the switch is on and no preset first
     * score equals -200. For example, presets {a: 10, b: -200} fall back to locale collation even
     * with the switch on.
     */
    fun sortAndRefresh() {
        // Both inputs are read on every call, so changing the switch or the presets takes effect
        // at the next card insert.
        val isPersonalized = SearchPrefs.isPersonalizedSortSwitchOn()
        val presets = SearchScoreManager.presetFirstScores
        // any preset score of -200 switches back to the alphabetical order
        val hasForceFirst = isPersonalized && presets.isNotEmpty() && presets.values.any { it.toDouble() == -200.0 }
        if (isPersonalized && !hasForceFirst) {
            items.sortWith(CardSorter(3))
        } else {
            // Locale collation with the device's default locale, combined with the mode argument 0
            // of SortComparator.
            val comparator = SortComparator(Collator.getInstance(Locale.getDefault()), 0)
            Collections.sort(items, comparator)
        }
        // Card order entries are cleared before CardConsumer walks the freshly sorted list.
        // Without this, entries from the previous order would remain alongside the new ones.
        CardScrollTracker.cardOrder.clear()
        items.forEach(CardConsumer(1))
    }

    /**
     * Removes only the last card of that type and notifies that single position. When every
     * addition goes through upsertCard there is at most one card per type, so nothing else
     * remains. A type with no card does nothing.
     */
    fun removeCardByType(type: Int) {
        // indexOfLast returns -1 when no card has the type, for example on an empty list.
        val idx = this.items.indexOfLast { it.type == type }
        if (idx != -1) {
            this.items.removeAt(idx)
            this.notifyItemRemoved(idx)
        }
    }

    /**
     * Inserts or replaces by type, so each type occupies one slot. Example: with items [A(type 2),
     * B(type 6)], upserting a new type 6 card with data replaces index 1 and notifies change at 1.
     * Upserting one with empty data removes B and notifies removal at 1. Upserting an empty type 5
     * card only logs and changes nothing.
     */
    fun upsertCard(card: SearchCard) {
        val idx = this.items.indexOfLast { it.type == card.type }
        if (idx != -1) {
            // Loading (35) and divider (36) cards carry no data, so they bypass the empty check
            // that other types must pass.
            if (card.type != 35 && card.type != 36) {
                val data = card.data
                if (data == null || data.isEmpty()) {
                    this.removeCardByType(card.type)
                    return
                }
            }
            // Replacing in place keeps the card's current position until the caller sorts.
            this.items[idx] = card
            this.notifyItemChanged(idx)
        } else {
            // A new empty card is never added. The method only logs and returns without notifying.
            if (card.type != 35 && card.type != 36) {
                val data = card.data
                if (data == null || data.isEmpty()) {
                    Logger.i("BranchSearchPageAdapter", "card data is empty")
                    return
                }
            }
            this.items.add(card)
            this.notifyItemInserted(this.items.size - 1)
        }
    }

    /**
     * Dispatches on the holder's view type, which equals the card's type at that position, casts
     * card.data to the bean that type expects, and lets the holder or an inline block fill the
     * views. After the switch, shared post-steps tag group holders with the card's source and
     * record the row counts of countable holders.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val card = this.items[position]
        when (holder.itemViewType) {
            -1 -> {
                val ragHolder = holder as AiRagViewHolder
                val ragData = card.data as AiRagResult
                // The source list adapter is created once per holder and kept across rebinds. The
                // click listeners are set again on every bind.
                if (ragHolder.sourceAdapter == null) {
                    ragHolder.sourceAdapter = SearchAdapter(context, 0)
                    ragHolder.sourceList.isNestedScrollingEnabled = false
                    ragHolder.sourceList.adapter = ragHolder.sourceAdapter
                }
                ragHolder.iconImage.setOnClickListener(AiRagClickListener(ragHolder, 0))
                ragHolder.closeImage.setOnClickListener(AiRagClickListener(ragHolder, 1))
                ragHolder.thumbImage.setOnClickListener(AiRagClickListener(ragHolder, 2))
                ragHolder.feedbackImage.setOnClickListener(MatchClickHandler(8, context, ragHolder))
                // bindResult is skipped when the holder's stored ragStatus is non-null and equals
                // the status of the result it already holds. Otherwise the new ragData is bound.
                val prev = ragHolder.ragStatus
                val same = prev != null && prev == ragHolder.aiRagResult?.status
                if (!same) ragHolder.bindResult(ragData)
            }

            // Both widget types share one layout and holder class.
            0, 13 -> {
                val widgetHolder = holder as WidgetViewHolder
                val widgetGroup = card.data as WidgetGroupBean
                widgetHolder.group = widgetGroup
                widgetHolder.container.background = context.getDrawable(R.drawable.search_card_bg)
                // Each bind attaches a fresh SearchAdapter, replacing any adapter from an earlier
                // bind of this holder.
                widgetHolder.adapter = SearchAdapter(context, 1)
                widgetHolder.recycler.isNestedScrollingEnabled = false
                widgetHolder.recycler.adapter = widgetHolder.adapter
                val widgetContents = widgetHolder.group?.contents
                if (widgetContents != null) {
                    val tmpRecycler = widgetHolder.adapter
                    // While the list is computing a layout, the contents update is posted to run
                    // later instead of being applied during this bind.
                    if (widgetHolder.recycler.isComputingLayout) {
                        widgetHolder.recycler.post { tmpRecycler?.submitList(widgetContents) }
                    } else tmpRecycler?.submitList(widgetContents)
                }
            }

            // Shows the single selected entry of a SearchSection inside a card with a gradient
            // border. The inner list's adapter class depends on the section type.
            1 -> {
                val toggleHolder = holder as ToggleViewHolder
                val searchSection = card.data as SearchSection
                toggleHolder.title.text =
                    context.resources.getText(R.string.text_top_result)
                // Dimensions are converted from dp so the border scales with screen density. The
                // three gradient colors map to stops 0, 0.5 and 1.
                val cornerRadiusPx = CommonUtils.dpToPxFloat(24f)
                val strokeWidthPx = CommonUtils.dpToPxFloat(0.8f)
                val strokeColor = Color.parseColor("#2EFFFFFF")
                val gradientColors = intArrayOf(
                    Color.parseColor("#4DFFFFFF"),
                    Color.parseColor("#1AFFFFFF"),
                    Color.parseColor("#33FFFFFF")
                )

                val drawable = GradientBorderDrawable(
                    cornerRadiusPx, strokeWidthPx, strokeColor, gradientColors,
                    floatArrayOf(0f, 0.5f, 1f)
                )
                toggleHolder.container.background = drawable
                // Each branch below reuses the inner list's adapter when it already has the right
                // class. Otherwise it installs a vertical LinearLayoutManager, sets padding
                // (verticalPadding on left and right, horizontalMargin at the bottom) and creates
                // the adapter. Then it submits a one-item list.
                val sectionType = searchSection.type
                val list = toggleHolder.toggleList
                val horizontalMargin = toggleHolder.horizontalMargin
                val verticalPadding = toggleHolder.verticalPadding
                when (sectionType) {
                    SearchType.LOCAL_FILE -> {
                        val selected = searchSection.getSelected() as ExtendsBean
                        // Rebinding a recycled holder whose list last showed another section type
                        // lands here with a different adapter class, which is then replaced.
                        if (list.adapter == null || list.adapter !is ExtendsResultAdapter) {
                            list.layoutManager = LinearLayoutManager(context, 1, false)
                            list.setPadding(
                                verticalPadding, list.paddingTop,
                                verticalPadding, horizontalMargin
                            )
                            list.adapter = ExtendsResultAdapter(context, 3, true, false)
                        }
                        // Only the selected file is shown, wrapped as a single-element list.
                        val resultList = ArrayList<ExtendsBean>()
                        resultList.add(selected)
                        (list.adapter as ExtendsResultAdapter).submitList(resultList)
                    }

                    SearchType.SETTINGS,
                    SearchType.LOCAL_NOTES,
                    SearchType.LOCAL_CONTACTS,
                    SearchType.LOCAL_MMS,
                    SearchType.LOCAL_FILE_SEARCHABLE -> {
                        val selected = searchSection.getSelected() as ActionEntry
                        val container = (searchSection as ContainerSearchSection).container
                        // Containers of AppFinderContainer type get the category AppHelper derives
                        // from them. Any other container is treated as settings.
                        val source = if (container is AppFinderContainer) AppHelper.getAppCategory(container) else SearchSource.SETTINGS
                        // A reused SearchResultAdapter is pointed at the new container and source,
                        // because the section type may change while the adapter class stays the
                        // same.
                        if (list.adapter != null && list.adapter is SearchResultAdapter) {
                            val adapter = list.adapter as SearchResultAdapter
                            adapter.container = container
                            adapter.source = source
                        } else {
                            list.layoutManager = LinearLayoutManager(context, 1, false)
                            list.setPadding(
                                verticalPadding, list.paddingTop,
                                verticalPadding, horizontalMargin
                            )
                            list.adapter = SearchResultAdapter(context, container, source, true, false)
                        }
                        val resultList = ArrayList<ListItem>()
                        // The entry is wrapped as a ListItem with 41, the same number the settings
                        // card passes to ContainerGroupBean.
                        resultList.add(ListItem(41, selected))
                        (list.adapter as SearchResultAdapter).submitList(resultList)
                    }

                    SearchType.LOCAL_SHORTCUTS -> {
                        val selected = searchSection.getSelected() as ShortcutEntity
                        val resultList = ArrayList<ShortcutEntity>()
                        resultList.add(selected)
                        if (list.adapter == null || list.adapter !is ShortcutAdapter) {
                            list.layoutManager = LinearLayoutManager(context, 1, false)
                            list.setPadding(
                                verticalPadding, list.paddingTop,
                                verticalPadding, horizontalMargin
                            )
                            list.adapter = ShortcutAdapter(context, true)
                        }
                        (list.adapter as ShortcutAdapter).submitList(resultList)
                    }

                    SearchType.LOCAL_MMS_PROVIDER -> {
                        val selected = searchSection.getSelected() as BodyEntity
                        if (list.adapter == null || list.adapter !is MessageAdapter) {
                            list.layoutManager = LinearLayoutManager(context, 1, false)
                            list.adapter = MessageAdapter(context, true)
                            list.setPadding(
                                verticalPadding, list.paddingTop,
                                verticalPadding, horizontalMargin
                            )
                        }
                        val resultList = ArrayList<BodyEntity>()
                        resultList.add(selected)
                        (list.adapter as MessageAdapter).submitList(resultList)
                    }

                    SearchType.LOCAL_APP -> {
                        // One app and several apps take different paths. With 0 apps, neither
                        // branch runs and the list keeps whatever it showed before.
                        val selected = searchSection.getSelected() as MutableList<AppEntity>
                        // With exactly one app, the list is not filled here. A ShortcutLoader for
                        // that package is posted to the search engine's worker thread, carrying a
                        // ComposedTask that holds this holder, the section and the app list.
                        if (selected.size == 1) {
                            val pkg = selected.first().packageName
                            val task = ComposedTask(toggleHolder, context, searchSection, selected)
                            val engine = SearchEngine.getInstance(context)
                            val loader = ShortcutLoader(task, pkg, context)
                            engine.worker.post(loader)
                        } else if (selected.size > 1) {
                            // With two or more apps, a 5-column grid is used. For example, 7 apps
                            // fill one full row and 2 cells of the next. Here padding uses
                            // horizontalPadding on the sides and horizontalMargin at the top and
                            // bottom.
                            if (list.adapter == null || list.adapter !is AppItemAdapter) {
                                list.layoutManager = GridLayoutManager(context, 5)
                                list.adapter = AppItemAdapter(context)
                                val pad = toggleHolder.horizontalPadding
                                list.setPadding(
                                    pad, horizontalMargin, pad,
                                    horizontalMargin
                                )
                            }
                            (list.adapter as AppItemAdapter).submitList(selected)
                        }
                    }

                    SearchType.TOGGLES -> {
                        // The section receives the context before getSelected is called. A null
                        // selection throws at the !! unwrap below.
                        val toggleSection = searchSection as ToggleSearchSection
                        toggleSection.context = context
                        val selected = toggleSection.getSelected()
                        val resultList = ArrayList<ToggleItem>()
                        // An existing ToggleAdapter is updated in place through updateItems. A new
                        // one is built with this one-item list and two click handlers tied to this
                        // holder.
                        resultList.add(selected!!)
                        if (list.adapter != null && list.adapter is ToggleAdapter) {
                            (list.adapter as ToggleAdapter).updateItems(resultList)
                        } else {
                            list.layoutManager = LinearLayoutManager(context, 1, false)
                            list.setPadding(
                                verticalPadding, list.paddingTop,
                                verticalPadding, horizontalMargin
                            )
                            list.adapter = ToggleAdapter(
                                context, resultList,
                                SettingsCardClickHandler(toggleHolder, context),
                                ToggleClickAction(toggleHolder, context, toggleSection, 2)
                            )
                        }
                    }

                    else -> {}
                }
            }

            // Both app card types use the same bind. They differ only in the boolean their
            // AppGroupViewHolder was created with.
            2, 3 -> (holder as BaseCardViewHolder).bind(
                this.context,
                card.data,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            4 -> (holder as PermissionGroupHolder).bindGroup(
                this.context,
                card.data as SettingGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            // All these types carry a FinderExtendsGroupBean and share the CardGroupViewHolder
            // bind. addSearchableCard can produce any of them through its type argument.
            5, 9, 11, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 29, 32 -> (holder as CardGroupViewHolder).bindGroup(
                this.context,
                card.data as FinderExtendsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            6 -> (holder as BaseCardViewHolder).bind(
                this.context,
                card.data as ExtendsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            7 -> (holder as FinderGroupHolder).bindGroup(
                this.context,
                card.data as FinderExtendsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            // An exposure card bound directly from ItemData. The result page permission style read
            // from SearchPrefs decides which optional views show.
            8, 12, 31 -> {
                val cardHolder = holder as ExposureCardViewHolder
                val item = card.data as ItemData
                val listenerRef = this.itemListener
                // The style is read on every bind, so a change applies the next time the row is
                // rebound.
                val style = SearchPrefs.getResultPagePermissionStyle()
                cardHolder.subtitleView.text = item.subtitle
                cardHolder.titleView.text = item.title
                val detailView = cardHolder.detailView
                val detailText = item.detail
                // Style 1 hides the detail line. Any other value shows it with the item's detail
                // text.
                if (style == 1) {
                    detailView.visibility = View.GONE
                } else {
                    detailView.visibility = View.VISIBLE
                    detailView.text = detailText
                }
                val badgeView = cardHolder.badgeView
                // Style 2 hides the badge. Any other value shows it, so style 1 shows the badge
                // without the detail line, and style 2 shows the detail line without the badge.
                if (style == 2) {
                   badgeView.visibility = View.GONE
                } else {
                   badgeView.visibility = View.VISIBLE
                }
                detailView.text = detailText
                cardHolder.iconLeft.setImageResource(item.icon)
                val bg = context.getDrawable(R.drawable.search_toggle_item_ripple_bg)
                cardHolder.cardContainer.background = bg
                cardHolder.iconRight.setOnClickListener(
                    MatchClickHandler(
                        10, item, listenerRef
                    )
                )
                // The whole row's click handler receives the same style value the views were laid
                // out with, together with itemListener.
                cardHolder.itemView.setOnClickListener(
                    CardClickListener(
                        item, cardHolder, context,
                        listenerRef, style, 2
                    )
                )
            }

            10, 14, 27, 30 -> (holder as ExtendsGroupCardHolder).bindGroup(
                this.context,
                card.data as FinderExtendsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            15 -> (holder as BaseCardViewHolder).bind(
                this.context,
                card.data as ShortcutsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            16 -> (holder as ToggleGroupViewHolder).bindGroup(
                this.context,
                card.data as FinderExtendsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            28 -> (holder as ExtendsGroupViewHolder).bindGroup(
                this.context,
                card.data as FinderExtendsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            // The loading card needs no data, so its holder is left as inflated.
            35 -> {}
            // The divider card's background is reset and made visible on every bind, whatever
            // state a recycled holder was left in.
            36 -> {
                val divHolder = holder as DividerViewHolder
                divHolder.itemView.background = context.getDrawable(R.drawable.search_card_bg)
                divHolder.itemView.visibility = View.VISIBLE
            }

            // JumpData is nullable here. With null data, the button text stays as it was and only
            // the background is set.
            998 -> {
                val jumpHolder = holder as JumpViewHolder
                val jumpData = card.data as JumpData?
                AppUtils.isLightMode
                val jumpView = jumpHolder.jumpView
                // The browser jump text comes from the card's data when present.
                jumpData?.let {
                    jumpView.setJumpToBrowserText(it.text)
                }
                val bg = context.getDrawable(R.drawable.search_toggle_item_ripple_bg)
                jumpView.background = bg
            }

            999 -> (holder as SuggestionsGroupViewHolder).bindGroup(
                this.context,
                card.data as SuggestionsGroupBean,
                this.cardListener,
                position,
                this.showLoadingCard
            )

            // Shows a horizontal list of apps to search in and reports each app's exposure once.
            1000 -> {
                val inAppHolder = holder as SearchInAppViewHolder
                val appData = card.data as SearchInAppGroupBean
                val title = appData.title
                val titleView = inAppHolder.titleView
                titleView.text = title
                // A new SearchInAppAdapter is created on every bind, so the identity check below
                // compares the list's current adapter with a newly made instance.
                val inAppAdapter = SearchInAppAdapter(context, appData)
                val layoutManager = LinearLayoutManager(context, 0, false)
                val rv = inAppHolder.recycler
                rv.layoutManager = layoutManager
                if (rv.adapter === inAppAdapter) {
                    throw RuntimeException("Don't bind twice")
                } else {
                    rv.adapter = inAppAdapter
                    val bg = context.getDrawable(R.drawable.search_toggle_item_ripple_bg)
                    inAppHolder.container.background = bg
                    titleView.setTextColor(context.getColor(R.color.app_search_in_app_title))
                    val apps = appData.appList
                    for (app in apps!!) {
                        val pkg = app!!.packageName
                        // pendingEvents records packages already reported, so each package is
                        // reported with "1" only once while it stays in that collection. For
                        // example, binding apps [a, b] and then [b, c] reports a, b and then c. A
                        // null appList or a null app entry throws at the !! unwraps.
                        val ledges = SearchSourceLedge.pendingEvents
                        if (!ledges.contains(pkg)) {
                            AccessibilityUtils.reportExposure(pkg, "1")
                            ledges.add(pkg)
                        }
                    }

                }
            }

            else -> throw RuntimeException("Unexpected view type:" + holder.itemViewType)
        }
        // Group holders are tagged with the card's source string, such as "APP" or a SearchSource
        // name.
        if (holder is BaseCardViewHolder) {
            holder.groupTitle = card.source
        }
        // Countable holders register their row count with the card's source. sortAndRefresh clears
        // these entries.
        if (holder is CardNode) {
            CardScrollTracker.setCardHeight(holder.getItemCount(), card.source)
        }
    }

    /**
     * Inflates the layout for a view type and prepares the holder's fixed parts, such as looked-up
     * child views, empty item lists and inner layout managers. Data is filled later in
     * onBindViewHolder. An unlisted type throws RuntimeException.
     */
    override fun onCreateViewHolder(container: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            -1 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.search_ai_rag_card, container, false
                )
                return AiRagViewHolder(view)
            }

            0, 13 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.widget_card_item_v2, container, false
                )
                val holder = WidgetViewHolder(view)
                holder.container = view.findViewById(R.id.group_view)
                holder.recycler = view.findViewById(R.id.widget_list)
                return holder
            }

            1 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.search_toggle_card, container, false
                )
                return ToggleViewHolder(view)
            }

            // Types 2 and 3 share the group_item_card layout and holder class, and differ only in
            // the boolean passed to AppGroupViewHolder.
            2 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                return AppGroupViewHolder(view, true)
            }

            3 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                return AppGroupViewHolder(view, false)
            }

            4 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                // The permission holder starts with an empty full list, a visible list sized for
                // 3, request code 110 and a vertical inner list. Its padding uses the layout
                // margin on both sides and the card's vertical padding at the bottom.
                val holder = PermissionGroupHolder(view)
                holder.fullList = ArrayList()
                holder.visibleList = ArrayList(3)
                holder.requestCode = 110
                holder.innerRecyclerView.layoutManager = LinearLayoutManager(context, 1, false)
                holder.innerRecyclerView.setPadding(
                    view.context.resources.getDimensionPixelSize(R.dimen.slb_margin_layout), holder.innerRecyclerView.paddingTop,
                    view.context.resources.getDimensionPixelSize(R.dimen.slb_margin_layout),
                    view.context.resources.getDimensionPixelSize(R.dimen.group_item_card_vertical_padding)
                )
                return holder
            }

            // This type set must match the one in onBindViewHolder, or a created row would be
            // bound with the wrong cast or hit the unexpected-type error.
            5, 9, 11, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 29, 32 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                return CardGroupViewHolder(view)
            }

            6 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                // Type 6 gets an SmsViewHolder with an empty item list and selectedIndex -1.
                // onBindViewHolder casts it to BaseCardViewHolder to bind the file group.
                val holder = SmsViewHolder(view)
                holder.items = ArrayList()
                holder.selectedIndex = -1
                return holder
            }

            7 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.gf_item_card, container, false
                )
                return FinderGroupHolder(view)
            }

            8, 12, 31 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.common_exposure_card_item, container, false
                )
                return ExposureCardViewHolder(view)
            }

            10, 14, 27, 30 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                // The collapsed list's initial capacity is taken from the holder's preview limit.
                // lastPosition starts at 44.
                val holder = ExtendsGroupCardHolder(view)
                holder.expandedItems = ArrayList()
                val limit = holder.getPreviewLimit()
                holder.collapsedItems = ArrayList(limit)
                holder.lastPosition = 44
                return holder
            }

            15 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                val holder = ShortcutsGroupViewHolder(view)
                holder.expandedItems = ArrayList()
                return holder
            }

            16 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.toggle_groups_item, container, false
                )
                val holder = ToggleGroupViewHolder(view)
                holder.expandedItems = ArrayList()
                holder.layoutType = 46
                return holder
            }

            28 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                val holder = ExtendsGroupViewHolder(view)
                holder.expandedItems = ArrayList()
                return holder
            }

            35 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.search_loading_card, container, false
                )
                return LoadingViewHolder(view)
            }

            // The divider card used while showLoadingCard is set. The app and placeholder
            // producers remove it.
            36 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.search_divider_card, container, false
                )
                return DividerViewHolder(view)
            }

            998 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.item_jump_to_browser_layout, container, false
                )
                val holder = JumpViewHolder(view)
                holder.jumpView = view.findViewById(R.id.jump_view)
                return holder
            }

            999 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.group_item_card, container, false
                )
                val holder = SuggestionsGroupViewHolder(view)
                holder.expandedContents = ArrayList()
                return holder
            }

            // The recycler, container and title views are looked up once here and reused by every
            // bind of type 1000.
            1000 -> {
                val view = LayoutInflater.from(this.context).inflate(
                    R.layout.card_search_in_app, container, false
                )
                val holder = SearchInAppViewHolder(view)
                holder.recycler = view.findViewById(R.id.recycler)
                holder.container = view.findViewById(R.id.search_in_app_container)
                holder.titleView = view.findViewById(R.id.title_view)
                return holder
            }

            else -> throw RuntimeException("Unexpected view type $viewType")
        }
    }
}
