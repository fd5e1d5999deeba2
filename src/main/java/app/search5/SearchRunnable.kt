/*
 * A single Runnable whose behavior is chosen by kind; each branch casts the five untyped fields to
 * the types it needs. Kind 0 joins templates, app shortcuts and usage rows from the repository
 * into sorted search-more actions. Kind 1 runs a lambda and reports the outcome to a
 * MutableLiveData and a Completer. Kind 3 binds a holder's RecyclerView to a shortcut or finder
 * adapter, and kind 4 refreshes a countdown button. Other kind values do nothing, and callers must
 * pass values of the cast types or run throws ClassCastException.
 */
package app.search5

import app.finder.adapter.AppShortcutAdapter
import app.finder.adapter.CardScrollTracker
import app.finder.adapter.FinderAdapter
import app.finder.holder.ToggleViewHolder
import app.search3.FuzzyUtils
import app.search3.ShortcutAction
import app.search3.StandardIntent
import search.sections.SearchSection
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Trace
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Timer
import kotlin.jvm.internal.Ref
import androidx.lifecycle.MutableLiveData
import androidx.work.Operation
import concurrent.callbacks.Completer
import io.objectbox.query.QueryBuilder.StringOrder

class SearchRunnable : Runnable {
    /**
     * Selects the branch in run; only 0, 1, 3 and 4 are handled.
     */
    @JvmField
    val kind: Int
    @JvmField
    val owner: Any? // ContactActionsRepository, DispatchTask, List, Button
    @JvmField
    val lambdaSource: Any? // Array<String>, () -> Any?, ToggleViewHolder, Ref.IntRef
    @JvmField
    val argument: Any? // String, String, Context, String
    @JvmField
    val output: Any? // ArrayList, MutableLiveData, SearchSection, Context
    @JvmField
    val extra: Any? // LongArray, Completer, List, Timer

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        when (kind) {
            0 -> {
                // Constructor: (ContactActionsRepository, Array<String>, String, ArrayList<ShortcutAction>, LongArray?, Int)
                val indexManager = owner as ContactActionsRepository
                val packageNames = lambdaSource as Array<String>
                val queryString = argument as String
                val result = output as ArrayList<ShortcutAction>
                val userSerials = extra as LongArray?

                val templateQuerySnapshot = indexManager.database().searchMoreTemplatesBox.all
                val usageBoxSnapshotBuilder = indexManager.database().shortcutBox.query()
                usageBoxSnapshotBuilder.equal(ShortcutEntitySchema.typeProperty, "app_component", StringOrder.CASE_SENSITIVE)
                if (userSerials != null) {
                    // Appending -1 also keeps rows stored with serial -1: [10, 11] becomes [10,
                    // 11, -1]. When userSerials is null, rows from every serial are kept.
                    usageBoxSnapshotBuilder.`in`(ShortcutEntitySchema.userSerialProperty, userSerials + -1L)
                }

                // Only rows whose deactivatedOn is below zero are kept.
                usageBoxSnapshotBuilder.less(ShortcutEntitySchema.deactivatedOnProperty, 0L)
                usageBoxSnapshotBuilder.`in`(ShortcutEntitySchema.packageNameProperty, templateQuerySnapshot.map {
                    it.packageName
                }.toTypedArray(), StringOrder.CASE_SENSITIVE)

                val appIntentUsageBoxSnapshot =
                    usageBoxSnapshotBuilder.build().use { it.find() }

                val usageBoxSnapshotBuilder2 = indexManager.database().usageBox.query()
                // Usage rows are keyed by "search-more:" plus the template type after its first
                // "-". Type "web-maps" gives "search-more:maps", and a type with no "-" is used
                // whole.
                usageBoxSnapshotBuilder2.`in`(
                    ShortcutUsageSchema.idHashProperty,
                    templateQuerySnapshot.map {
                        "search-more:${it.type.substringAfter("-")}"
                    }.toTypedArray(), StringOrder.CASE_SENSITIVE)

                val usageBoxSnapshot =
                    usageBoxSnapshotBuilder2.build().use { it.find() }

                // mapNotNull drops types with no template and app-intent templates whose app row
                // is missing. Output order follows the requested types until the sort below.
                val actions = packageNames.mapNotNull { pkg ->
                    val template = templateQuerySnapshot.find { it.type == pkg }

                    if (template != null) {
                        val app = appIntentUsageBoxSnapshot.find { it.packageName == template.packageName }

                        // Only app-intent templates require an app row; other templates go on with
                        // app null, a -1 serial and no app component.
                        if (template.isAppIntent && app == null) {
                            if (SearchConfigHolder.config.level.ordinal >= 2) {
                                SearchConfigHolder.config.writer.warn(
                                    "SSML-FrontEnd",
                                    "ERROR: Unable to find SearchMore template for type $pkg"
                                )
                            }
                            null
                        } else {
                            // The id joins the type and the encoded query, e.g.
                            // "search-more:maps#a%20b"; it is also passed to StandardIntent.
                            val id = "search-more:$pkg#$queryString"
                            val filledOutTemplate =
                                template.intentUriTemplate.replace("%s", queryString, false)
                            val component = template.component?.let { ComponentName.unflattenFromString(it) }
                            val appComponent = app?.component?.let { ComponentName.unflattenFromString(it) }
                            // A blank template icon is replaced by an appIcon URI when the app has
                            // a component, with the component as authority and the decimal user
                            // serial as fragment. Otherwise the template's string is parsed as
                            // given.
                            val iconUri = if (template.iconUri.isBlank() && app?.component != null) {
                                Uri.Builder().scheme("appIcon")
                                    .authority(app.component)
                                    .fragment(app.userSerial.toString(10)).build()
                            } else {
                                Uri.parse(template.iconUri)
                            }
                            // A malformed template makes parseUri throw; the exception leaves run
                            // and fails the caller's read transaction. setComponent applies the
                            // template's component, which may be null.
                            val intent = Intent.parseUri(filledOutTemplate, Intent.URI_INTENT_SCHEME)
                                .setComponent(component)

                            ShortcutAction(
                                id,
                                "search_more",
                                appComponent,
                                template.packageName,
                                app?.userSerial ?: -1L,
                                pkg,
                                template.label,
                                iconUri,
                                LongArray(0),
                                LongArray(0),
                                StandardIntent(intent.toUri(Intent.URI_INTENT_SCHEME), id)
                            )
                        }
                    } else {
                        if (SearchConfigHolder.config.level.ordinal >= 2) {
                            SearchConfigHolder.config.writer.warn(
                                "SSML-FrontEnd",
                                "ERROR: Failed to match SearchMore type $pkg from known templates"
                            )
                        }
                        null
                    }
                }

                val currentTimeMillis = System.currentTimeMillis()
                // Frecency is computed from the usage row's open times, or -1.0 when no row
                // exists. sortedByDescending is stable, so equal scores keep request order.
                result.addAll(actions.map { action ->
                    val hash = "search-more:${action.type.substringAfter("-")}"
                    val usage = usageBoxSnapshot.find { it.idHash == hash }
                    val frecency = if (usage != null) {
                        FuzzyUtils.frecencyScore(
                            usage.searchOpenTimes, currentTimeMillis
                        )
                    } else {
                        -1.0
                    }

                    SearchMoreJoinedResult(
                        action, usage, frecency
                    )
                }.sortedByDescending { it.searchTimesScore }.map { it.action })
            }
            1 -> {
                // Constructor: (DispatchTask, String, () -> Any?, MutableLiveData, Completer, Int)
                val runnableName = argument as String
                val lambda = lambdaSource as () -> Any?
                val liveData = output as MutableLiveData<Operation.State>
                val completer = extra as Completer<Operation.State>

                // Read once so beginSection and endSection stay paired even if tracing changes
                // while the lambda runs.
                val tracingEnabled = Trace.isEnabled()
                try {
                    if (tracingEnabled) {
                        // Trace section names may be at most 127 code units, and longer names make
                        // beginSection throw, so the name is cut first.
                        Trace.beginSection(runnableName.take(127))
                    }
                    try {
                        lambda()
                        val resultValue = Operation.SUCCESS

                        // postValue delivers to observers on the main thread later, while the
                        // completer is set at once on this thread.
                        liveData.postValue(resultValue)
                        completer.set(resultValue)
                    } catch (error: Throwable) {
                        liveData.postValue(Operation.State.FAILURE(error))
                        completer.setException(error)
                    }
                } finally {
                    if (tracingEnabled) {
                        Trace.endSection()
                    }
                }
            }
            3 -> {
                // Constructor: (List<ShortcutApp>?, ToggleViewHolder, Context, SearchSection, List<Any?>, Int)
                val shortcuts = owner as List<*>?
                val finderItems = extra as List<Any?>?
                val holder = lambdaSource as ToggleViewHolder
                val context = argument as Context
                val section = output as SearchSection?

                if (!shortcuts.isNullOrEmpty()) {
                    val currentAdapter = holder.toggleList.adapter
                    val recyclerView = holder.toggleList
                    // The adapter, layout manager and padding are replaced only when the adapter
                    // is missing or of the other class; otherwise the existing adapter is reused
                    // and only its data is updated.
                    if (currentAdapter == null || recyclerView.adapter !is AppShortcutAdapter) {
                        recyclerView.layoutManager =
                            LinearLayoutManager(
                                context,
                                RecyclerView.VERTICAL,
                                false
                            )

                        recyclerView.adapter =
                            AppShortcutAdapter(R.layout.item_card_shortcut_app, context, null).apply {
                                this.shortcuts = shortcuts
                            }

                        // The bottom padding uses verticalMargin and the sides use
                        // horizontalPadding, whereas the finder branch uses horizontalMargin and
                        // verticalPadding.
                        recyclerView.setPadding(
                            holder.horizontalPadding,
                            recyclerView.paddingTop,
                            holder.horizontalPadding,

                            holder.verticalMargin
                        )
                    }

                    (recyclerView.adapter as AppShortcutAdapter).submitList(finderItems as List<Any>?)
                    (recyclerView.adapter as AppShortcutAdapter).shortcuts = shortcuts
                } else {
                    val currentAdapter = holder.toggleList.adapter
                    val recyclerView = holder.toggleList
                    if (currentAdapter == null || recyclerView.adapter !is FinderAdapter) {
                        recyclerView.layoutManager =
                            LinearLayoutManager(
                                context,
                                RecyclerView.VERTICAL,
                                false
                            )
                        recyclerView.adapter =
                            FinderAdapter(context, true, false, true, section!!.code)

                        recyclerView.setPadding(holder.horizontalMargin, recyclerView.paddingTop, holder.horizontalMargin, holder.verticalPadding)
                    }

                    (recyclerView.adapter as FinderAdapter).submitList(finderItems as List<Any>?)
                }
                // The height is set from whichever adapter is bound after the update, using 0 when
                // there is none, under the "BEST_MATCH" key.
                CardScrollTracker.setCardHeight((holder.toggleList.adapter?.itemCount ?: 0), "BEST_MATCH")
            }
            4 -> {
                // Constructor: (Button, Ref.IntRef, String, Context, Timer, Int)
                val toggleButton = owner as Button
                val title = argument as String
                val countDown = lambdaSource as Ref.IntRef
                val context = output as Context
                val timer = extra as Timer?
                toggleButton.text = "$title(${countDown.element})"
                toggleButton.contentDescription = context.resources.getQuantityString(
                    R.plurals.permission_granted_description_copy,
                    countDown.element,
                    countDown.element
                )
                // At exactly 1 the plural description is replaced by the single legacy string.
                if (countDown.element == 1) {
                    toggleButton.contentDescription =
                        context.resources.getString(R.string.permission_granted_description_copy_legacy)
                }
                // At 0 or below, timer must be non-null; it is cancelled, and the button is
                // enabled and shows the bare title again, overwriting the text and description set
                // above.
                if (countDown.element <= 0) {
                    timer!!.cancel()
                    toggleButton.isEnabled = true
                    toggleButton.text = title
                    toggleButton.contentDescription = title
                }
            }
        }
    }

    constructor(owner: Any?, lambdaSource: Any?, argument: Any?, output: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.lambdaSource = lambdaSource
        this.argument = argument
        this.output = output
        this.extra = extra
    }

    /**
     * Kotlin picks this overload when the second argument is a String, because String? is more
     * specific than Any?. It stores that value in argument and the third value in lambdaSource,
     * which is how kind-1 callers pass (task, name, lambda, ...).
     */
    constructor(owner: Any?, argument: String?, lambdaSource: Any?, output: Any?, extra: Any?, kind: Int) {
        this.kind = kind
        this.owner = owner
        this.argument = argument
        this.lambdaSource = lambdaSource
        this.output = output
        this.extra = extra
    }
}
