/*
 * Pairs an abstract base whose lifecycle hooks do nothing with a companion of unrelated static
 * helpers. These cover a loading dialog stored in AppSearchUtils.dialog, window size classing,
 * protobuf field numbers, reading lines, integer code conversions that throw on unknown input,
 * SQLite column lookup, suggest-provider checks, tab-click tracking, ads start-up and a lazily
 * created logger. State lives in the companion fields and in collections of other classes that
 * clearCaches empties. getColumnIndexOrThrow builds on getColumnIndex, which builds on
 * findColumnIndex.
 */
package app.search.util

import app.status.InitializationListener
import app.status.StatusEntry
import app.cache.base.AppSugSponsorEvent
import app.cache.base.BufferedSearchEvent
import app.cache.base.QueuedSearchEvent
import app.cache.base.ResultContentReturnEvent
import app.cache.base.ResultInstalledAppEvent
import app.cache.base.ResultMoreAppEvent
import app.cache.base.ResultPermissionStyleEvent
import app.cache.base.SearchEventState
import app.cache.base.ResultPageCardImp2Event
import app.cache.base.SearchSourceLedge
import app.cache.base.SearchSourceMeadow
import app.cache.base.SearchSourceParcel
import app.cache.base.TabImp1Event
import app.cache.base.SearchSourceSummit
import app.cache.base.TabSportShowEvent
import app.cache.base.SharedLists
import app.cache.base.TiktokContentTracer
import androidx.sqlite.SQLiteStatement
import kotlin.jvm.internal.Intrinsics
import contacts.ContactFields
import ads_mobile_sdk.zzjx
import android.app.SearchableInfo
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.UserManager
import android.text.TextUtils
import app.crash.monitor.CrashHandler.instance as ContentLoader
import android.view.LayoutInflater
import android.widget.Button
import app.display.ModeHolder
import app.privacy.DismissDialogClickListener
import app.privacy.SettingsDialogClickListener
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.tracking.SuggestionLoader
import com.google.android.libraries.ads.mobile.sdk.common.AdActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import java.io.BufferedReader
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.protobuf.ProtoNumber
import miuix.appcompat.app.AlertDialogBuilder

/**
 * Every hook here is empty, so a subclass overrides only the callbacks it needs.
 */
abstract class CommonUtils : ContactFields {
    open fun onRefresh() {
    }

    override fun onAttach() {}
    override fun onDetach() {}
    open fun onConfigure(context: Context, glide: Glide, registry: Registry) {}

    open fun onDestroy() {}

    companion object {
        /** The system's global-search searchables once cached; null means they are read afresh. */
        @JvmField
        var searchables: List<android.app.SearchableInfo>? = null

        @JvmStatic
        fun showLoadingDialog(context: Context, privacyFlow: Boolean) {
            // Dropping the stored reference first means the null check below passes, so each call
            // inflates and builds a new dialog.
            if (AppSearchUtils.dialog != null) {
                AppSearchUtils.dialog = null
            }

            if (AppSearchUtils.dialog == null) {
                val view = LayoutInflater.from(context).inflate(2131624074, null)
                val builder = AlertDialogBuilder(context)
                builder.s(context.getString(2131952546))
                builder.u(view)
                AppSearchUtils.dialog = builder.a()

                // One button gets a DismissDialogClickListener; the other gets a
                // SettingsDialogClickListener carrying the caller's context and privacyFlow.
                view.findViewById<Button>(2131427670).apply {
                    // Throws if the inflated layout lacks this button.
                    Intrinsics.checkNotNull(this)
                    setOnClickListener(DismissDialogClickListener(0))
                }

                view.findViewById<Button>(2131427672).apply {
                    Intrinsics.checkNotNull(this)
                    setOnClickListener(SettingsDialogClickListener(0, context, privacyFlow))
                }
            }

            AppSearchUtils.dialog?.show()
        }

        @JvmStatic
        fun getWindowSizeClass(windowWidthDp: Int, windowHeightDp: Int): Int {
            // Width 640 or less gives 1 and 960 or more gives 3; in between, a height above 550
            // picks 2 over 1, so 800 by 600 gives 2 and 800 by 500 gives 1.
            return if (windowWidthDp <= 640) {
                1
            } else if (windowWidthDp < 960) {
                if (windowHeightDp > 550) 2 else 1
            } else {
                3
            }
        }

        @JvmStatic
        fun getProtoNumber(descriptor: SerialDescriptor, i: Int, skipIndexing: Boolean): Int {
            // An explicit ProtoNumber on element i wins; otherwise the number comes from the
            // index, so i = 2 gives 3, or 2 when skipIndexing is true.
            val annotations = descriptor.getElementAnnotations(i)
            for (annotation in annotations) {
                if (annotation is ProtoNumber) {
                    return annotation.number
                }
            }
            return if (skipIndexing) i else i + 1
        }

        @JvmStatic
        fun forEachLine(receiver: BufferedReader, action: Function1<String, Unit>) {
            // use closes the reader when reading ends, including when action or readLine throws;
            // each line reaches action without its line terminator.
            receiver.use { reader ->
                var line: String? = reader.readLine()
                while (line != null) {
                    action(line)
                    line = reader.readLine()
                }
            }
        }

        @JvmStatic
        fun toWorkState(state: Int): Int {
            // Shifts codes 0 to 5 up by one, so 3 becomes 4; any other value, negatives included,
            // throws.
            return when (state) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                5 -> 6
                else -> throw IllegalArgumentException("Could not convert ${state} to State")
            }
        }

        @JvmStatic
        fun clearCaches() {
            // Empties every static event and result collection and turns SearchEventState off.
            BufferedSearchEvent.pendingEvents.clear()
            SearchSourceParcel.pendingEvents.clear()
            TabImp1Event.reportedChannels.clear()
            SearchSourceSummit.pendingEvents.clear()
            TabSportShowEvent.shownCategories.clear()
            TiktokContentTracer.pendingEvents.clear()
            ResultPageCardImp2Event.pendingEvents.clear()
            ResultContentReturnEvent.resultEntries.clear()
            ResultPermissionStyleEvent.permissionStyles.clear()
            ResultInstalledAppEvent.installedApps.clear()
            ResultMoreAppEvent.moreApps.clear()
            SearchSourceLedge.pendingEvents.clear()
            ResultContentReturnEvent.resultEntries.clear()
            QueuedSearchEvent.pendingEvents.clear()
            SearchEventState.enabled = false
            AppSugSponsorEvent.sponsorIds.clear()
            SharedLists.pendingEvents.clear()
        }

        /**
         * Volatile so that a ModeHolder assigned inside getLogger's lock is seen by threads
         * reading it without the lock.
         */
        @Volatile
        @JvmField
        var finderLogger: ModeHolder? = null

        @JvmStatic
        fun getLogger(): ModeHolder? {
            // Double-checked: the unlocked check skips locking once the logger exists, and the
            // re-check under the FinderConfig class lock stops two threads from both creating one.
            if (finderLogger == null) {
                synchronized(FinderConfig::class.java) {
                    if (finderLogger == null) {
                        finderLogger = ModeHolder("FinderUiConfig")
                    }
                }
            }
            return finderLogger
        }

        @JvmStatic
        fun findColumnIndex(statement: SQLiteStatement, str: String): Int {
            // Linear scan with exact, case-sensitive equality; the first matching column wins and
            // -1 means none matched.
            val cnt = statement.getColumnCount()
            for (i in 0 until cnt) {
                if (str == statement.getColumnName(i)) {
                    return i
                }
            }
            return -1
        }

        @JvmStatic
        fun toOutOfQuotaPolicy(outOfQuotaPolicy: Int): Int {
            // Maps 0 to 1 and 1 to 2; every other value throws IllegalArgumentException.
            return when (outOfQuotaPolicy) {
                0 -> {
                    1
                }
                1 -> {
                    2
                }
                else -> {
                    throw IllegalArgumentException("Could not convert $outOfQuotaPolicy to OutOfQuotaPolicy")
                }
            }
        }

        @JvmStatic
        fun hasValidSuggestProvider(context: Context, searchableInfo: SearchableInfo): Boolean {
            val suggestProviderPackage = searchableInfo.suggestAuthority
            // A null or empty authority leaves no provider to check.
            if (TextUtils.isEmpty(suggestProviderPackage)) {
                return false
            }
            val pm: PackageManager = context.packageManager
            // A provider that does not resolve is treated as invalid.
            val pi = pm.resolveContentProvider(suggestProviderPackage, 65536)
                ?: return false
            val ai = pi.applicationInfo
            if (ai != null && ai.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                // Provider is in the system image. Thus, it must be trusted.
                return true
            }
            if (TextUtils.equals(pi.packageName, context.packageName)) {
                // The provider is in the same application. Thus, it must be trusted.
                return true
            }
            // Otherwise the result is whether the provider is exported to other apps.
            return pi.exported
        }

        @JvmStatic
        fun isUserUnlocked2(context: Context): Boolean {
            // Reads isUserUnlocked from the UserManager system service obtained through the given
            // context.
            return context.getSystemService(UserManager::class.java).isUserUnlocked
        }

        @JvmStatic
        fun trackTabClick(rank: Int, type: String) {
            // Rank, the game tab switch and both TikTok settings go into params as raw values,
            // while channel type and both searchbox locations go through putParam as strings.
            val event: SuggestionLoader = SearchSourceMeadow("tab_click")
            event.putParam("channel_type", type)
            event.params.put("channel_rank", rank)
            event.params.put("s_game_tab_switch", SearchPrefs.getGameTabSwitch())

            val wordStyle = SearchPrefs.getTiktokWordStyle()
            event.params.put("tiktok_word_style", wordStyle)
            val userConfig = SearchPrefs.getTiktokUserConfig()
            event.params.put("tiktok_user_config", userConfig)

            event.putParam("real_searchbox_location", SearchPrefs.getRealSearchboxLocation().toString())
            event.putParam("searchbox_location", SearchPrefs.getSearchboxLocation().toString())

            // The event is dispatched only after every param is set.
            SuggestionLoader.updateOnMainThread(event, false, false, 3)
        }

        @JvmStatic
        fun requireNonNull(obj: Any?, message: String) {
            if (obj == null)
                // Returns normally for any non-null obj; the message is used only in the thrown
                // exception.
                throw NullPointerException(message)
        }

        @Volatile
        @JvmField
        var adsInitialized = false

        @JvmStatic
        fun initializeAds(context: Context, initializationConfig: StatusEntry, listener: InitializationListener?) {
            val zzjxInterface =
                zzjx.zza.zzb(context, initializationConfig, AdActivity::class.java)
            // The config's state is passed through zze() before the listener, which may be null,
            // is handed to zzc().
            zzjxInterface.zze().zzb(initializationConfig.state)
            zzjxInterface.zzc().zza(listener)
            adsInitialized = true
        }

        @JvmField
        var cachedList: List<*>? = null

        @JvmStatic
        fun SQLiteStatement.getColumnIndex(columnName: String): Int {
            // Tries the plain name, then the backtick-quoted form, so id also matches a column
            // reported as `id`; -1 if neither matches.
            var columnIndex = findColumnIndex(this, columnName)
            if (columnIndex >= 0) {
                return columnIndex
            }

            val quotedName = "`$columnName`"
            columnIndex = findColumnIndex(this, quotedName)
            return if (columnIndex >= 0) {
                columnIndex
            } else {
                -1
            }
        }

        @JvmStatic
        fun SQLiteStatement.getColumnIndexOrThrow(columnName: String): Int {
            // On a miss, the exception lists every column name in order, showing what the
            // statement does return.
            val columnIndex: Int = getColumnIndex(columnName)
            if (columnIndex >= 0) {
                return columnIndex
            } else {
                val columnNames: MutableList<String> =
                    ArrayList<String>(getColumnCount())
                for (i in 0 until getColumnCount()) {
                    columnNames.add(getColumnName(i))
                }
                throw IllegalArgumentException(
                    "Column '$columnName' does not exist. " +
                            "Available columns: $columnNames"
                )
            }
        }

        @JvmStatic
        fun toNetworkType(networkType: Int): Int {
            // Same 0-to-5 shift as toWorkState: 5 becomes 6 and anything else throws.
            val type = when(networkType) {
                0 -> 1
                1 -> 2
                2 -> 3
                3 -> 4
                4 -> 5
                5 -> 6
                else -> throw IllegalArgumentException("Could not convert $networkType to NetworkType")
            }
            return type
        }

        @JvmStatic
        fun toBackoffPolicy(backoffPolicy: Int): Int {

            // Only 0 and 1 are accepted, becoming 1 and 2; other values throw.
            when (backoffPolicy) {
                0 -> {
                    return 1
                }
                1 -> {
                    return 2
                }
                else -> {
                    throw IllegalArgumentException(
                        "Could not convert $backoffPolicy to BackoffPolicy")
                }
            }
        }

        @JvmStatic
        fun isDebug(): Boolean {
            // Reads debugMode from the CrashHandler instance imported here under the ContentLoader
            // alias.
            return ContentLoader.debugMode
        }
    }
}
