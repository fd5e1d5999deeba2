/*
 * Collects search data for three kinds of callback, and the four constructor values mean something
 * different in each one. deliverResults sends a result list to a SearchRunnable on the main
 * thread. accept is called for each shortcut entity during a query iteration and fills a shared
 * array of ShortcutRow. onResult turns finder results into suggestion holders, adds them to a
 * container and completes a future. An instance must only be used for the callback it was built
 * for, or the casts throw ClassCastException.
 */
package app.search5

import android.content.Context
import android.os.Looper
import ads.columbus.ColumbusNativeEntity
import com.mi.appfinder.common.bean.FinderContainer
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd
import io.objectbox.query.QueryConsumer
import io.objectbox.query.BreakForEach
import model.AppFinderContainer
import app.finder.holder.ToggleViewHolder
import io.branch.search.sesame_lite.internal.SearchAlias
import io.branch.search.sesame_lite.internal.ShortcutEntity
import io.branch.search.sesame_lite.internal.ShortcutUsage
import io.objectbox.query.Query
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import observers.Observer
import app.finder.json.MultiImageHolder
import search.sections.SearchSection
import app.search3.ShortcutRow
import app.finder.suggest.SuggestionHolder
import app.thread2.ThreadPools
import logging.Logger

/**
 * Holds four values and runs one of several callbacks with them; which callback is used
 * decides what the four values are.
 */
class ComposedTask(val primary: Any?, val secondary: Any?, val tertiary: Any?, val quaternary: Any?) : QueryConsumer<Any?>, Observer {
	/**
	 * Runs the runnable inline when already on the main looper and otherwise posts it to
	 * ThreadPools.mainHandler, so in both cases the SearchRunnable runs on the main thread.
	 */
	fun deliverResults(list: ArrayList<Any?>?) {
		val runnable: Runnable = SearchRunnable(list, primary as ToggleViewHolder?, secondary as Context?, tertiary as SearchSection?, quaternary as List<*>?, 3)
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run()
		} else {
			ThreadPools.mainHandler.execute(runnable)
		}
	}

	/**
	 * The counter in primary is shared between calls and is incremented before use. If it starts
	 * at -1 and the array has 5 slots, entities fill slots 0 to 4 and the sixth call throws
	 * BreakForEach.
	 */
	override fun accept(item: Any?) {
		val shortcutEntity: ShortcutEntity = item as ShortcutEntity
		val index: Ref.IntRef = primary as Ref.IntRef
		val shortcuts: Array<ShortcutRow?> = secondary as Array<ShortcutRow?>
		val aliasQuery: Query<SearchAlias> = tertiary as Query<SearchAlias>
		val usageQuery: Query<ShortcutUsage> = quaternary as Query<ShortcutUsage>
		// Stops the iteration once every slot of the array is filled.
		if (++index.element >= shortcuts.size) {
			throw BreakForEach()
		}
		// The two shared queries are rebound to this entity's idHash on each call. Each call
		// replaces the parameter set by the previous one.
		aliasQuery.setParameter(SearchAliasSchema.idHashProperty, shortcutEntity.idHash)
		val aliases: List<SearchAlias> = aliasQuery.find()
		usageQuery.setParameter(ShortcutUsageSchema.idHashProperty, shortcutEntity.idHash)
		// findFirst gives null when the shortcut has no usage record, and the lines below handle
		// that case.
		val shortcutUsage: ShortcutUsage? = usageQuery.findFirst()
		val position: Int = index.element
		val id: String = shortcutEntity.id
		val idHash: String = shortcutEntity.idHash
		val groupId: String = shortcutEntity.groupId
		val type: String = shortcutEntity.type
		val userSerial: Long = shortcutEntity.userSerial
		val packageName: String = shortcutEntity.packageName
		val component: String? = shortcutEntity.component
		val isDefault: Boolean = shortcutEntity.isDefault
		val displayLabel: String = shortcutEntity.displayLabel
		val iconUri: String? = shortcutEntity.iconUri
		val intentUri: String = shortcutEntity.intentUri
		val deactivatedOn: Long = shortcutEntity.deactivatedOn
		// A missing usage record or a null array becomes an empty array, so the row never holds
		// null times.
		var searchTimes: LongArray? = shortcutUsage?.searchOpenTimes
		if (searchTimes == null) {
			searchTimes = LongArray(0)
		}
		var usageTimes: LongArray? = shortcutUsage?.usageStatsTimes
		if (usageTimes == null) {
			usageTimes = LongArray(0)
		}
		// Gives one string per alias found, in query order, and an empty array when there are no
		// aliases.
		val aliasArray: Array<String> = aliases.map { alias -> alias.matchDisplay }.toTypedArray()
		val typeData1: String? = shortcutEntity.typeData1
		val typeData2: String? = shortcutEntity.typeData2
		val typeData3: String? = shortcutEntity.typeData3
		val typeData4: String? = shortcutEntity.typeData4
		shortcuts[position] = ShortcutRow().apply {
			this.id = id
			this.idHash = idHash
			this.groupId = groupId
			this.type = type
			this.userSerial = userSerial
			this.packageName = packageName
			this.component = component
			this.isDefault = isDefault
			this.displayLabel = displayLabel
			this.iconUri = iconUri
			this.intentUri = intentUri
			this.deactivatedOn = deactivatedOn
			this.searchTimes = searchTimes
			this.usageTimes = usageTimes
			this.aliases = aliasArray
			this.typeData1 = typeData1
			this.typeData2 = typeData2
			this.typeData3 = typeData3
			this.typeData4 = typeData4
		}
	}

	/**
	 * tertiary is the container to fill, secondary is the query and is used only in the log line,
	 * and quaternary is the future to complete.
	 */
	override fun onResult(holder: MultiImageHolder?) {
		val appFinderContainer: AppFinderContainer? = tertiary as AppFinderContainer?
		if (holder != null) {
			val results: List<*>? = holder.primary as List<*>?
			if (results != null) {
				val query: String? = secondary as String?
				Logger.logInfo("LazadaSource", query + " getSuggestions FinderCallback : " + results.size)
				val elements = appFinderContainer!!.mElements
				var suggestions: ArrayList<SuggestionHolder>? = null
				// For an empty result list, suggestions stays null and nothing is added to the
				// container.
				if (!results.isEmpty()) {
					suggestions = ArrayList()
					for (i in 0 until results.size) {
						// Each result is cast to FinderContainer, and only its
						// ColumbusNativeEntity elements become suggestions. Other elements are
						// skipped.
						for (entity in (results[i] as FinderContainer).mElements) {
							if (entity is ColumbusNativeEntity) {
								val suggestion: SuggestionHolder = SuggestionHolder()
								suggestion.text1 = entity.title.toString()
								suggestion.text1OfCharSequence = entity.title
								// Joins clickUrl and rating as strings.
								suggestion.purchasePrice = entity.clickUrl + entity.rating
								val nativeAd: NativeAd? = entity.nativeAd
								// Stays null when the entity has no native ad.
								suggestion.cardImage = nativeAd?.adIconUrl
								suggestion.coverStyle = "wide_small"
								suggestion.item = entity
								suggestions.add(suggestion)
							}
						}
					}
				}
				if (suggestions != null) {
					elements.addAll(suggestions)
				}
			}
		}
		(quaternary as CompletableFuture<FinderContainer?>).complete(appFinderContainer)
	}
}
