/*
 * Sets up the finder SDK once and then serves helpers that render and track its search results.
 * init stores the context and either rebuilds the configuration through initInternal or, after a
 * finished init, only notifies the holder. initInternal stops early while the user is locked.
 * Otherwise it picks ad components from the remote switch, flags and auth. It then sets the result
 * processor and settings, reads the personalized-ad setting, and hands the configuration to
 * FinderHolder. The initialized, initState and queryMode fields carry the outcome between calls,
 * and isAdPrivacyAllowed, loadImage2 and trackEntityView work from entities the SDK returns.
 */
package app.finder4

import app.ads2.MediationComponent
import app.ads2.NativeFinderEntity
import app.branch.BranchSearchComponent
import app.finder.json.MultiImageHolder
import app.finder.startup.AppContext
import app.finder5.AppFinder
import app.finder5.FinderHolder
import app.layout.ViewportLayoutHelper
import app.ads4.AdAppManager
import app.finder5.FinderConfiguration
import app.drasatia.PlatformHelper
import app.dorrinia.DorriNiaAppManager
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.search6.SearchSourceManager
import app.tagged.TaggedWrapper
import app.cache.base.FinderIssueTrackEvent
import app.util2.CommonUtils
import ads.columbus.ColumbusAdComponent
import ads.columbus.ColumbusNativeEntity
import com.mi.ai.search.business.answers.AnswerClickListener
import com.mi.appfinder.common.bean.AppEntity
import com.mi.appfinder.common.bean.FinderEntity
import logging.Logger
import starter.ActivityStarter
import unlock.UnlockCallback
import app.dispatch3.MultiRoleHolder
import android.content.ContentResolver
import android.content.Context
import android.view.View
import android.widget.ImageView
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object FinderSdkManager {

    /**
     * Init progress code: -1 until initInternal first runs, 1 when it stopped because the user was
     * still locked, and 0 after a completed init.
     */
    @JvmField
    var initState: Int = -1

    /**
     * Set to true only at the end of a completed initInternal; init and initInternal both check
     * it, so the holder's init runs only once.
     */
    @JvmField
    @Volatile
    var initialized: Boolean = false

    @Volatile
    var initInProgress: Boolean = false

    /**
     * True while the icon cache is being cleared; no further clear is queued meanwhile.
     */
    @Volatile
    var iconCacheLocked: Boolean = false
    /**
     * Remote finder switch value. initInternal sets it to 1 or 2 when it chooses an ad component,
     * and init then overwrites it with the current remote switch.
     */
    @JvmField
    var queryMode: Long = -1

    /** The context init was last called with; a start that finds init unfinished retries with it. */
    @Volatile
    var sdkClient: Context? = null

    /** Runs the retried inits off the main thread, one at a time. */
    val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /** The finder SDK's in-app query is switched on (the global flag initInternal also reads). */
    fun isSdkEnabled(): Boolean = TaggedWrapper.getInstance().getGlobalFlag("setting_finder_query", true, true)

    @JvmStatic
    fun init(context: Context) {
        sdkClient = context
        // A repeat call after a finished init only tells the holder the user entered again,
        // instead of building a new configuration.
        if (initialized) {
            FinderHolder.instance.notifyEnter()
        } else {
            initInternal(context)
        }
        // This is read after the init attempt, so queryMode holds the switch value even when
        // initInternal returned early.
        queryMode = FinderConfig.getRemoteFinderSwitch()
    }

    fun initInternal(context: Context) {
        if (initialized) {
            Logger.warn("FinderSdkManager","FinderSDK init returned for already initialized")
            return
        }
        // While the user is locked nothing is configured: an unlock callback is registered and an
        // issue event is reported. initialized stays false, so a later call can run the init
        // again.
        if (!CommonUtils.isUserUnlocked3) {
            initState = 1
            MultiRoleHolder.getInstance().register(UnlockCallback())
            FinderIssueTrackEvent("finder_issue_track").apply { putParam("issue", "init_locked") }.report()
            Logger.warn("FinderSdkManager","FinderSDK init returned for user is not unlocked")
            return
        }
        var initAdCompCol = false
        val inAppQueryFlag = TaggedWrapper.getInstance().getGlobalFlag("setting_finder_query", true, true)
        if (!inAppQueryFlag) {
            // in-app search results are disabled
            initState = 2
            Logger.warn("FinderSdkManager","In-app query mode of AppFinder is disabled")
        }
        val configBuilder = FinderConfiguration()

        // 1. add adComponent
        configBuilder.adConfig = PlatformHelper(20, false)
        val adSwitch = FinderConfig.getRemoteFinderSwitch()
        // Switch 1 chooses the Columbus component and switch 2 the Branch component, the latter
        // only with the branch_privacy_record flag. Both need the in-app query flag. When the auth
        // is missing, no component is added but queryMode is still set.
        if (inAppQueryFlag && (adSwitch == 1L)) {
            // Columbus AdComponent
            queryMode = 1
            if (AppContext.adAuth != null) {
                configBuilder.addComponent(ColumbusAdComponent(), AppContext.adAuth)
                initAdCompCol = true
            }
        } else if (inAppQueryFlag && (adSwitch == 2L)
            && TaggedWrapper.getInstance().getGlobalFlag("branch_privacy_record", false, true)) {
            // Branch AdComponent
            queryMode = 2
            val branchAuth = AppContext.branchAuth
            if (branchAuth != null) {
                configBuilder.addComponent(BranchSearchComponent(), branchAuth)
            }
        }
        if (SearchPrefs.isNeedShowGuidePage()) {
            SearchPrefs.getPrefs().putBoolean("pf_is_first_open", true)
        }
        val adEnable = AdAppManager.isAdEnabled()
        if (AppContext.adAuth != null && adEnable) {
            configBuilder.addComponent(MediationComponent(), AppContext.adAuth)
            // initAdCompCol keeps Columbus from being added twice when the switch branch already
            // added it. For example, switch 1 with ads enabled gives Columbus once plus Mediation.
            if (!initAdCompCol) {
                configBuilder.addComponent(ColumbusAdComponent(), AppContext.adAuth)
            }
        }

        // 2. add resultProcessor
        configBuilder.resultProcessor = DorriNiaAppManager()

        // 3. add settings
        configBuilder.settings = SearchSourceManager(context, ViewportLayoutHelper(17))

        configBuilder.initialized = true

        var misAdEnabled: Boolean
        // The personalized-ad setting is read by reflection from a platform settings class. A
        // missing class or method, or a non-Boolean result, counts as disabled.
        try {
            var afClass = Class.forName("android.provider.MiuiSettings\$Ad")
            var afMethod = afClass.getDeclaredMethod("isPersonalizedAdEnabled", ContentResolver::class.java)
            val result = afMethod.invoke(null, context.contentResolver)
            misAdEnabled = if (result is Boolean) {
                result
            } else {
                false
            }
        } catch (e: Exception) {
            Logger.error("PrivacyManager", "isPersonalizedAdEnabled exception: ", e)
            misAdEnabled = false
        }
        // Personalized ads need both the platform setting and the in-app switch, and the switch
        // counts as on when it was never set.
        app.config2.CommonUtils.isPersonalizedAdEnabled = misAdEnabled &&
                SearchPrefs.getSwitch("about_personalized_service", true)
        app.config2.CommonUtils.gaidEnabled = adEnable

        // initialized and initState are set only after the holder's init returns, so an exception
        // there leaves the manager uninitialized.
        FinderHolder.instance.init(context, FinderConfiguration(configBuilder))
        initialized = true
        initState = 0
        Logger.info("FinderSdkManager","FinderSDK init succeed")
    }

    @JvmStatic
    fun isAdPrivacyAllowed(): Boolean {
        // Only remote switch 2 needs the branch_privacy_record flag; any other switch value always
        // allows ad privacy.
        if (FinderConfig.getRemoteFinderSwitch() == 2L) {
            if (TaggedWrapper.getInstance().getGlobalFlag("branch_privacy_record", false, true)) {
                return true
            }
            return false
        }
        return true
    }

    @JvmStatic
    fun loadImage2(imgView: ImageView, entity: FinderEntity) {
        Logger.info("FinderSdkManager", "loadImage():[packageName]${entity.packageName}" +
                "[title]${entity.title}[type]${entity.type}" +
                "[isAd]${entity is NativeFinderEntity}")
        // An app entity with an already loaded drawable is shown directly and skips the icon load.
        if (entity is AppEntity) {
            // use the already loaded app icon if there is one
            var appDrawable = entity.mIconDrawable
            if (appDrawable != null) {
                imgView.setImageDrawable(appDrawable)
                return
            }
        }
        entity.loadIcon(EntryViewHolder(imgView, entity))
    }

    @JvmStatic
    fun trackEntityView(position: Int, view: View?, search: FinderEntity?) {
        // Nothing is set up when either the view or the entity is missing.
        if ((search == null) || (view == null)) {
            return
        }
        // Ad entities get impression tracking with an image holder for their position. Other
        // entities get a click listener and tracking with no holder.
        if ((search is ColumbusNativeEntity) || (search is NativeFinderEntity)) { // ad block
            search.trackImpressions(view, MultiImageHolder(position, view, search))
        } else {
            view.setOnClickListener(AnswerClickListener(position, view, search)) // item clickListener
            search.trackImpressions(view, null) // impression
        }
    }
}
