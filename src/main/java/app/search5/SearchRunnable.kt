package app.search5

import app.finder.adapter.AppShortcutAdapter
import app.finder.adapter.CardScrollTracker
import app.finder.adapter.FinderAdapter
import app.finder.holder.ToggleViewHolder
import app.search3.FuzzyUtils
import app.search3.ShortcutAction
import app.search3.StandardIntent
import search.sections.SearchSection
import com.xiaomi.mobileads.admob.AdmobBannerAdapter
import io.sentry.ILogger
import io.sentry.android.core.ViewHierarchyEventProcessor
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Trace
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.internal.Ref

class SearchRunnable : Runnable {
    @JvmField
    val kind: Int
    @JvmField
    val owner: Any? // IndexManager, a2.i_2, AdmobBannerAdapter, List, Button, AtomicReference
    @JvmField
    val lambdaSource: Any? // Array<String>, () -> Any?, WeakReference, ToggleViewHolder, Ref.IntRef, View
    @JvmField
    val argument: Any? // String, String, String, Context, String, List
    @JvmField
    val output: Any? // ArrayList, E_2, Map, SearchSection, Context, CountDownLatch
    @JvmField
    val extra: Any? // LongArray, F0.i_2, y4.a, List, Timer, ILogger

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each kind reads its fields with different types, so kind must match the order the values
        // were passed to the constructor.
        when (kind) {
            0 -> {
                // Constructor: (IndexManager, Array<String>, String, ArrayList<ShortcutAction>, LongArray?, Int)
                val indexManager = owner as IndexManager
                val packageNames = lambdaSource as Array<String>
                val queryString = argument as String
                val result = output as ArrayList<ShortcutAction>
                val userSerials = extra as LongArray?

                val templateQuerySnapshot = indexManager.database.templateStore.loadAll()
                val usageBoxSnapshotBuilder = indexManager.database.shortcutBox.query()
                usageBoxSnapshotBuilder.g(ContactFields.entityType, "app_component")
                if (userSerials != null) {
                    usageBoxSnapshotBuilder.k(gc.j.Z(userSerials, -1L))
                }

                usageBoxSnapshotBuilder.e()
                usageBoxSnapshotBuilder.p(ContactFields.flags, 0L)
                // Only app component rows whose package matches a loaded template are fetched, so
                // the per-type lookup below searches a smaller list.
                usageBoxSnapshotBuilder.j(ContactFields.packageName, templateQuerySnapshot.map {
                    it.e()
                }.toTypedArray())

                val appIntentUsageBoxSnapshot =
                    usageBoxSnapshotBuilder.build().use { it.find() }

                val usageBoxSnapshotBuilder2 = indexManager.database.usageBox.query()
                usageBoxSnapshotBuilder2.j(
                    io.branch.search.sesame_lite.internal.a.j,
                    templateQuerySnapshot.map {
                        "search-more:${Cc.k_2.x0(it.g(), "-")}"
                    }.toTypedArray())

                val usageBoxSnapshot =
                    usageBoxSnapshotBuilder2.build().use { it.find() }

                // Unknown package names and dropped templates give null, so actions can be shorter
                // than packageNames and may be empty.
                val actions = packageNames.mapNotNull { pkg ->
                    val template = templateQuerySnapshot.find { it.g() == pkg }

                    if (template != null) {
                        val app = appIntentUsageBoxSnapshot.find { it.j() == template.e() }

                        // A template for which h() is true is dropped when no matching app
                        // component row exists; a template for which h() is false is kept and gets
                        // userSerial -1.
                        if (template.h() && app == null) {
                            if (SearchConfigHolder.config.level.ordinal >= 2) {
                                SearchConfigHolder.config.writer.warn(
                                    "SSML-FrontEnd",
                                    "ERROR: Unable to find SearchMore template for type $pkg"
                                )
                            }
                            null
                        } else {
                            val id = "search-more:$pkg#$queryString"
                            val filledOutTemplate =
                                template.c().replace("%s", queryString, false)
                            val component = template.a()?.let { ComponentName.unflattenFromString(it) }
                            val appComponent = app?.b()?.let { ComponentName.unflattenFromString(it) }
                            // The icon becomes an appIcon URI built from the app component and the
                            // base-10 user serial only when g0 holds for the template icon and an
                            // app row with a component exists; otherwise the template icon string
                            // is parsed as is.
                            val iconUri = if (Cc.k_2.g0(template.b()) && app?.b() != null) {
                                Uri.Builder().scheme("appIcon")
                                    .authority(app.b())
                                    .fragment(app.q().toString(10)).build()
                            } else {
                                Uri.parse(template.b())
                            }
                            val intent = Intent.parseUri(filledOutTemplate, Intent.URI_INTENT_SCHEME)
                                .setComponent(component)

                            ShortcutAction(
                                id,
                                "search_more",
                                appComponent,
                                template.e(),
                                app?.q() ?: -1L,
                                pkg,
                                template.d(),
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
                result.addAll(actions.map { action ->
                    val hash = "search-more:${Cc.k_2.x0(action.type, "-")}"
                    val usage = usageBoxSnapshot.find { it.a() == hash }
                    // Actions with no usage row get -1.0. sortedByDescending is stable, so equal
                    // scores keep the packageNames order.
                    val frecency = if (usage != null) {
                        FuzzyUtils.frecencyScore(
                            usage.e(), currentTimeMillis
                        )
                    } else {
                        -1.0
                    }

                    SearchMoreJoinedResult(
                        action, usage, frecency
                    )
                }.sortedByDescending { it.frequencyScore }.map { it.action })
            }
            1 -> {
                // Constructor: (a2.i_2, String, () -> Any?, E_2, F0.i_2, Int)
                val runnableName = argument as String
                val lambda = lambdaSource as () -> Any?
                val liveData = output as androidx.lifecycle.E_2<Any?>
                val completer = extra as F0.i_2<Any?>

                // The flag is read once so that endSection runs only when beginSection did, even
                // if tracing changes mid-run.
                val tracingEnabled = R1.a.a()
                try {
                    if (tracingEnabled) {
                        Trace.beginSection(io.sentry.config.a.D(runnableName))
                    }
                    try {
                        lambda()
                        val resultValue = a2.i_2.c

                        liveData.k(resultValue)
                        completer.b(resultValue)
                    } catch (error: Throwable) {
                        liveData.k(a2.u_2(error))
                        completer.d(error)
                    }
                } finally {
                    if (tracingEnabled) {
                        Trace.endSection()
                    }
                }
            }
            2 -> {
                val adapter = owner as AdmobBannerAdapter
                val activityRef = lambdaSource as WeakReference<*>
                val adUnitId = argument as String
                val bannerViewRefs = output as Map<String, WeakReference<View>?>
                val callback = extra as y4.a?

                AdmobBannerAdapter.a(adapter, activityRef, adUnitId, bannerViewRefs, callback)
            }
            3 -> {
                // Constructor: (List<ShortcutApp>?, ToggleViewHolder, Context, SearchSection, List<Any?>, Int)
                val shortcuts = owner as List<ShortcutApp>?
                val finderItems = extra as List<Any?>?
                val holder = lambdaSource as ToggleViewHolder
                val context = argument as Context
                val section = output as SearchSection?

                if (!shortcuts.isNullOrEmpty()) {
                    val currentAdapter = holder.toggleList.adapter
                    val recyclerView = holder.toggleList
                    // The adapter, layout manager and padding are replaced only when the current
                    // adapter is missing or of the other type; otherwise the existing adapter gets
                    // the new list.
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

                        recyclerView.setPadding(
                            holder.horizontalPadding,
                            recyclerView.paddingTop,
                            holder.horizontalPadding,

                            holder.verticalMargin
                        )
                    }

                    (recyclerView.adapter as AppShortcutAdapter).submitList(finderItems)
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
                        // section must be non-null here, but only when a new FinderAdapter is
                        // created; with a FinderAdapter already attached section is not read.
                        recyclerView.adapter =
                            FinderAdapter(
                                context, sectionAllowsEngagedDisabledAppsDownrank = true,
                                fullHeight = false, showFullQueryFirst = true, section!!.code
                            )

                        recyclerView.setPadding(holder.horizontalMargin, recyclerView.paddingTop, holder.horizontalMargin, holder.verticalPadding)
                    }

                    (recyclerView.adapter as FinderAdapter).submitList(finderItems)
                }
                // Card height follows the item count of whichever adapter is attached, or 0 when
                // there is none.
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
                // At a count of exactly 1 the plural description is replaced by the legacy string.
                if (countDown.element == 1) {
                    toggleButton.contentDescription =
                        context.resources.getString(R.string.permission_granted_description_copy_legacy)
                }
                // timer must be non-null once the count reaches 0 or below; the button is then
                // enabled and shown with its plain title.
                if (countDown.element <= 0) {
                    timer!!.cancel()
                    toggleButton.isEnabled = true
                    toggleButton.text = title
                    toggleButton.contentDescription = title
                }
            }
            else -> {
                // Constructor: (AtomicReference, View, List, CountDownLatch, ILogger, Int)
                val result = owner as AtomicReference<io.sentry.protocol.E_2?>
                val rootView = lambdaSource as View
                val propertiesToCollect = argument as List<Nothing>
                val latch = output as CountDownLatch
                val logger = extra as ILogger
                try {
                    val views = ArrayList<io.sentry.protocol.G_2>(1)
                    val viewHierarchy = io.sentry.protocol.E_2("android_view_system", views)
                    val node = ViewHierarchyEventProcessor.c(rootView)
                    views.add(node)
                    ViewHierarchyEventProcessor.b(rootView, node, propertiesToCollect)
                    // The result is stored before countDown so that a thread woken by the latch
                    // sees it. On an exception the latch is not counted down.
                    result.set(viewHierarchy)
                    latch.countDown()
                } catch (e: Throwable) {
                    logger.b(io.sentry.H0_2.ERROR, "Failed to process view hierarchy.", e)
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
     * Parameter order differs from the other constructor so that callers can pass the String
     * second; it still ends up in argument, not lambdaSource.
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
