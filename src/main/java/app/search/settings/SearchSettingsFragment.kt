/*
 * Builds the search settings screen from a preferences resource. It binds fixed checkboxes to
 * stored flags, adds a three-way dropdown (normal, AI or closed scope) for each content component
 * that NlpManager reports as supported, and appends one checkbox for each registered searchable
 * source. Every user edit goes through onPreferenceChange, which writes flags through SearchPrefs
 * and asks for runtime permissions. For dropdown choices that need permission, it records the old
 * value and the requested scope in pendingValues and pendingScopes. onResume then re-checks
 * permissions, resolves each pending entry by keeping or rolling back the dropdown, persists the
 * result, and unchecks boxes whose permission is gone. onResume and onStop call
 * cancelPendingSearch, which refreshes search once per batch of changes.
 */
package app.search.settings

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceScreen
import app.camera.compat.CompatHelper
import app.capability.CapabilityProvider
import app.capability.NlpManager
import app.capability.LoadTask
import app.delegate.BasePreferenceFragment
import app.dispatch5.ImageSession
import app.search6.SearchSourceManager
import app.finder.dispatch.PreferenceRunnable
import app.finder.dispatch.SearchableSourceRegistry
import app.finder.startup.AppContext
import app.finder5.FinderHolder
import logging.Logger
import app.permission2.PermissionHost
import app.permission3.PermissionDialog
import androidx.preference.Preference.OnPreferenceChangeListener
import report.AppReportHelper
import app.search.SsmlImportTask
import app.search.animation.SearchContainerHolder
import app.search.config2.SearchPrefs
import app.stats.StatsEvent
import app.tagged.TaggedWrapper
import app.thread2.ThreadPools
import app.util7.AppUtils
import com.google.android.gms.internal.measurement.MultiKindTask
import com.google.common.util.concurrent.MultiKindRunnable
import com.mi.appfinder.ui.globalsearch.searchBar.hint.HintManager
import com.mi.appfinder.ui.globalsearch.searchable.SearchableSourceManager.AppConfig
import miuix.appcompat.app.AlertDialogBuilder
import androidx.preference.DropDownPreference
import java.util.TreeSet

/**
 * The fragment registers itself as the change listener on every preference it creates or looks up,
 * so onPreferenceChange is the single entry point for edits. The dropdowns are keyed by component
 * strings, and the same strings key the pending maps.
 */
class SearchSettingsFragment : BasePreferenceFragment(), OnPreferenceChangeListener {
    /**
     * One of the three dropdown entry values. setPreferenceState picks it when the component's
     * corpus flag is on.
     */
    private val aiScopeKey = "search_ai"
    /**
     * Maps each content component key to the key of its plain checkbox in the preferences
     * resource. initDropDownPreferences removes entries from this map itself, so removals last for
     * the fragment's lifetime.
     */
    private val appSwitchKeys: LinkedHashMap<String, String> = linkedMapOf(
        Pair("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", "home_file_switch"),
        Pair("com.miui.notes/.ui.NotesListActivity", "home_note_switch"),
        Pair("com.miui.gallery/.search.SearchActivity", "home_gallery_switch"),
        Pair("com.android.soundrecorder/.RecordPreviewActivity", "home_recorder_switch"),
        Pair("com.android.mms", "home_sms_switch")
    )
    private var appSwitch: CheckBoxPreference? = null
    private val closedScopeKey = "search_closed"
    /**
     * Entry values for components listed in CapabilityProvider.launchWeights. They pair index by
     * index with closedTitles, so those dropdowns offer only AI and closed.
     */
    private val closedScopeValues: Array<String> = arrayOf(aiScopeKey, closedScopeKey)

    private var contactSwitch: CheckBoxPreference? = null
    private var fileSwitch: CheckBoxPreference? = null

    /**
     * Set by every onPreferenceChange call and cleared by cancelPendingSearch, so the search
     * refresh runs at most once per batch of edits.
     */
    private var hasPendingChange = false
    /**
     * Dropdown value that turns the component switch on and leaves the corpus flag off.
     */
    val normalScopeKey = "search_normal"
    private var noteSwitch: CheckBoxPreference? = null
    private var onlineAppsSwitch: CheckBoxPreference? = null
    /**
     * Scope the user asked for, per component key, waiting for onResume to confirm it against
     * permissions or drop it.
     */
    private val pendingScopes = LinkedHashMap<String?, String?>()
    /**
     * Dropdown value held before the change, per component key. onResume restores it when the
     * permission check for the pending scope fails.
     */
    private val pendingValues = LinkedHashMap<String?, String?>()
    /**
     * Created at the end of onCreatePreferences and handed to each SsmlImportTask that onResume
     * queues.
     */
    private var scopeObserver: TaggedWrapper? = null
    private var searchContentCategory: PreferenceCategory? = null
    /**
     * Checkboxes added for registered searchable sources. onPreferenceChange checks membership
     * here to send their changes to the generic branch.
     */
    private var searchableSwitches = ArrayList<Preference?>()
    private var settingSwitch: CheckBoxPreference? = null
    private var shortcutsSwitch: CheckBoxPreference? = null
    private var smsSwitch: CheckBoxPreference? = null
    private var togglesSwitch: CheckBoxPreference? = null
    /**
     * Order matches the titles array in initDropDownPreferences: normal, AI, closed.
     */
    private val scopeValues: Array<String> = arrayOf(normalScopeKey, aiScopeKey, closedScopeKey)
    /**
     * Same keys as appSwitchKeys. A component without an entry here gets no dropdown.
     */
    private val titleResIds: LinkedHashMap<String, Int> = linkedMapOf(
        Pair(
            "com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", R.string.switch_localFile
        ),
        Pair("com.miui.notes/.ui.NotesListActivity", R.string.switch_note),
        Pair("com.miui.gallery/.search.SearchActivity", R.string.switch_gallery),
        Pair(
            "com.android.soundrecorder/.RecordPreviewActivity",
            R.string.switch_recorder
        ),
        Pair("com.android.mms", R.string.switch_sms)
    )

    private var widgetSwitch: CheckBoxPreference? = null
    /**
     * Filters appSwitchKeys by scope support, testing type 4 for SMS, 8 for files, 2 for notes, 1
     * for gallery and 16 for recorder. For each component left that has a title and a true
     * supportedComponents entry, it reuses or creates a dropdown and picks its value from the
     * stored switches, permissions and getSettingSwitch. Example: gallery is supported and not in
     * launchWeights, its switch is on, getSettingSwitch() is 0 and both media permissions are
     * granted. setPreferenceState then shows AI if the corpus flag is on and normal otherwise.
     */
    private fun initDropDownPreferences() {
        val titles =
            arrayOf(getString(R.string.scope_normal), getString(R.string.scope_ai), getString(R.string.scope_closed))
        val closedTitles = arrayOf(getString(R.string.scope_ai), getString(R.string.scope_closed))
        val nlpManager = NlpManager.instance
        val supportSms = nlpManager.isScopeSupported(4)
        // This is the field itself, not a copy. Each remove below permanently drops that
        // component's dropdown for this fragment instance.
        val dynamicSwitchKeys: LinkedHashMap<String, String> = this.appSwitchKeys
        // Without SMS scope support, the plain SMS checkbox is shown and no SMS dropdown is built.
        if (!supportSms) {
            val smsPreference = smsSwitch
            if (smsPreference != null) {
                smsPreference.setVisible(true)
            }
            dynamicSwitchKeys.remove("com.android.mms")
        }
        val supportFile = nlpManager.isScopeSupported(8)
        if (!supportFile) {
            val filePreference = fileSwitch
            if (filePreference != null) {
                filePreference.setVisible(true)
            }
            dynamicSwitchKeys.remove("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity")
        }
        // Without notes scope support, the notes checkbox stays only if the registry has the notes
        // source switched on.
        if (!nlpManager.isScopeSupported(2)) {
            val notePreference = noteSwitch
            if (notePreference != null) {
                notePreference.setVisible(
                    SearchableSourceRegistry.isSwitchOn(
                        "com.miui.notes"
                    )
                )
            }
            dynamicSwitchKeys.remove("com.miui.notes/.ui.NotesListActivity")
        }
        // Gallery and recorder have no checkbox to fall back on. They only lose their dropdown.
        val supportGallery = nlpManager.isScopeSupported(1)
        if (!supportGallery) {
            dynamicSwitchKeys.remove("com.miui.gallery/.search.SearchActivity")
        }
        if (!nlpManager.isScopeSupported(16)) {
            dynamicSwitchKeys.remove("com.android.soundrecorder/.RecordPreviewActivity")
        }
        // LinkedHashMap iteration keeps declaration order, so the dropdowns are appended as file,
        // notes, gallery, recorder, SMS, less any removed.
        for (entry in dynamicSwitchKeys.entries) {
            val key = entry.key
            val prefKey = entry.value
            val titleResId = titleResIds.get(key)
            if (titleResId == null) {
                continue
            }
            // A missing or false entry skips the component entirely, even when its scope is
            // supported.
            val isSupported = nlpManager.supportedComponents.get(key)
            if (isSupported == null || !isSupported) {
                continue
            }
            // Reusing a dropdown that already has this key keeps repeated calls from adding
            // duplicates. The cast expects any preference with that key to be a
            // DropDownPreference.
            val existing = if (searchContentCategory != null) searchContentCategory!!.findPreference<Preference>(
                key
            ) as DropDownPreference? else null
            // Components listed in launchWeights get only the AI and closed choices. In
            // setPreferenceState they fall back to closed instead of normal.
            val isDefaultDisabled = CapabilityProvider.launchWeights.containsKey(key)
            val preference = if (existing == null) {
                val newPreference = DropDownPreference(getContext(), null)
                if (isDefaultDisabled) {
                    newPreference.setEntries(closedTitles)
                    newPreference.setEntryValues(closedScopeValues)
                } else {
                    newPreference.setEntries(titles)
                    newPreference.setEntryValues(scopeValues)
                    // Only the full three-choice dropdown hides the old checkbox. For
                    // launchWeights components the checkbox stays visible next to the dropdown.
                    val oldPreference = findPreference<Preference>(prefKey)
                    if (oldPreference != null) {
                        oldPreference.setVisible(false)
                    }
                }
                newPreference.setTitle(this.getString(titleResId))
                newPreference.setKey(key)
                // Only newly created dropdowns are registered here. A reused one keeps the
                // listener it already had.
                newPreference.onPreferenceChangeListener = this
                // With no category, the dropdown is configured but never shown.
                if (searchContentCategory != null) {
                    searchContentCategory!!.addPreference(newPreference)
                }
                newPreference
            } else {
                existing
            }
            // A component whose stored switch is off always starts at closed, whatever its
            // permissions.
            val isEnabled = SearchPrefs.isComponentSwitchOn(key)
            if (isEnabled) {
                // SMS: getSettingSwitch() 2, or 0 with READ_SMS granted, defers to the corpus
                // flag. 1 with the permission gives normal, and every other case gives closed.
                // Example: 1 without READ_SMS gives closed.
                if (key.startsWith("com.android.mms")) {
                    val hasSmsPermission =
                        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                    if (supportSms) {
                        Log.i("Settings", "findPreferences: has sms permission: " + hasSmsPermission)

                        if (nlpManager.getSettingSwitch() == 2 || (nlpManager.getSettingSwitch() == 0 && hasSmsPermission)) {
                            setPreferenceState(preference, key, isDefaultDisabled)
                        } else if (nlpManager.getSettingSwitch() == 1 && hasSmsPermission) {
                            preference.setValue(normalScopeKey)
                        } else {
                            preference.setValue(closedScopeKey)
                        }
                    } else {
                        val scope = if (hasSmsPermission) normalScopeKey else closedScopeKey
                        preference.setValue(scope)
                    }
                } else if (key.startsWith("com.mi.android.globalFileexplorer")) {
                    if (supportFile) {
                        if ((SearchPrefs.isComponentSwitchOn(key) && !SearchPrefs.isComponentCorpusEnabled(
                                key
                            )) || (SearchPrefs.isComponentSwitchOn(key) && (nlpManager.getSettingSwitch() == 1 || (nlpManager.getSettingSwitch() == 0 && !Environment.isExternalStorageManager())))
                        ) {
                            preference.setValue(normalScopeKey)
                        } else {
                            // Reached only when the corpus flag is on and getSettingSwitch() is 2,
                            // or is 0 with all-files access. Any other value falls through to the
                            // permission-based choice below.
                            val hasStorageManagerPermission = Environment.isExternalStorageManager()
                            Log.i("Settings", "findPreferences: has storage manager permission: " + hasStorageManagerPermission)
                            if (nlpManager.getSettingSwitch() == 2 || (nlpManager.getSettingSwitch() == 0 && hasStorageManagerPermission)) {
                                setPreferenceState(preference, key, isDefaultDisabled)
                            } else {
                                val scope = if (hasStorageManagerPermission) normalScopeKey else closedScopeKey
                                preference.setValue(scope)
                            }
                        }
                    } else {
                        preference.setValue(normalScopeKey)
                    }
                } else if (key.startsWith("com.miui.gallery")) {
                    if (supportGallery) {
                        val hasGalleryPermission =
                            (ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.READ_MEDIA_IMAGES
                            ) == 0) && (ContextCompat.checkSelfPermission(
                                requireContext(),
                                Manifest.permission.READ_MEDIA_VIDEO
                            ) == 0)
                        Log.i("Settings", "findPreferences: gallery permission: " + hasGalleryPermission)

                        if (nlpManager.getSettingSwitch() == 2 || (nlpManager.getSettingSwitch() == 0 && hasGalleryPermission)) {
                            setPreferenceState(preference, key, isDefaultDisabled)
                        } else {
                            preference.setValue(closedScopeKey)
                        }
                    } else {
                        preference.setValue(closedScopeKey)
                    }
                } else {
                    // Notes and recorder depend only on their scope type (2 or 16), with no
                    // runtime permission check.
                    val isScopeSupported: Boolean = if (key.startsWith("com.miui.notes")) {
                        nlpManager.isScopeSupported(2)
                    } else {
                        nlpManager.isScopeSupported(16)
                    }
                    if (isScopeSupported) {
                        setPreferenceState(preference, key, isDefaultDisabled)
                    } else {
                        val scope =
                            if (key.startsWith("com.miui.notes")) normalScopeKey else closedScopeKey
                        preference.setValue(scope)
                    }
                }
            } else {
                preference.setValue(closedScopeKey)
            }
        }
    }

    /**
     * Resolves the component's scope type: 4 for SMS, otherwise the componentScopes entry, or -1
     * when there is none. When checkPermission returns exactly that type, it turns on the switch
     * and corpus flags, then does per-type work. Otherwise it posts a KindSwitchRunnable with the
     * dropdown and its current value to the window's decor view.
     */
    private fun applyScopeSelection(key: String, preference: DropDownPreference) {
        val nlpManager = NlpManager.instance
        val type: Int
        if (key.startsWith("com.android.mms")) {
            type = 4
        } else {
            type = nlpManager.componentScopes.get(key)?.toInt() ?: -1
        }
        if (nlpManager.checkPermission(type, true, false, false) == type) {
            SearchPrefs.setComponentSwitch(key, true)
            SearchPrefs.setCorpusSwitch(key, true)
            // LoadTask codes differ from the scope types: gallery 1 queues 1, notes 2 queues 4,
            // recorder 16 queues 2, and files 8 queues 3.
            when (type) {
                1 -> {
                    // The flags are written again under the fixed component key, and only while
                    // nlpManager.isEnabled() holds.
                    if (nlpManager.isEnabled()) {
                        SearchPrefs.setComponentSwitch("com.miui.gallery/.search.SearchActivity", true)
                        SearchPrefs.setCorpusSwitch("com.miui.gallery/.search.SearchActivity", true)
                    }
                    // Loading is queued only when NlpManager has an application set. Otherwise
                    // just the flags change.
                    if (nlpManager.application != null) {
                        ThreadPools.executor.execute(LoadTask(nlpManager, 1))
                    }
                }

                2 -> {
                    if (nlpManager.isEnabled()) {
                        SearchPrefs.setComponentSwitch("com.miui.notes/.ui.NotesListActivity", true)
                        SearchPrefs.setCorpusSwitch("com.miui.notes/.ui.NotesListActivity", true)
                    }
                    if (nlpManager.application != null) {
                        ThreadPools.executor.execute(LoadTask(nlpManager, 4))
                    }
                }

                16 -> {
                    if (nlpManager.isEnabled()) {
                        SearchPrefs.setComponentSwitch("com.android.soundrecorder/.RecordPreviewActivity", true)
                        SearchPrefs.setCorpusSwitch("com.android.soundrecorder/.RecordPreviewActivity", true)
                    }
                    if (nlpManager.application != null) {
                        ThreadPools.executor.execute(LoadTask(nlpManager, 2))
                    }
                }

                8 -> {
                    if (nlpManager.isEnabled()) {
                        SearchPrefs.setComponentSwitch("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", true)
                        SearchPrefs.setCorpusSwitch("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", true)
                    }
                    if (nlpManager.application != null) {
                        ThreadPools.executor.execute(LoadTask(nlpManager, 3))
                    }
                }

                // SMS writes no extra flags beyond the two above and hands off to enableMms.
                4 -> {
                    nlpManager.enableMms()
                }
            }
        } else {
            // The value is read before posting, so the runnable gets the dropdown value as it is
            // now, not as it is when the runnable runs.
            val displayValue = preference.value
            activity?.getWindow()?.getDecorView()
                ?.post(com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2.KindSwitchRunnable(18, preference, displayValue))
        }
    }

    /**
     * Does nothing unless a preference changed since the last call. Otherwise it calls
     * updateEnabled(false) on the primary finder component, which it expects to be a
     * SearchSourceManager. It then reruns the loader's last query when a search bar controller
     * exists, and clears the flag so onResume and onStop together refresh only once.
     */
    private fun cancelPendingSearch() {
        if (!hasPendingChange) {
            return
        }
        val searchManager = FinderHolder.instance.primaryComponent as SearchSourceManager
        searchManager.updateEnabled(false)
        val searchBarController = SearchContainerHolder.getSearchBarController()
        val loader = searchBarController?.suggestionLoader
        if (loader != null) {
            loader.doSearch2(loader.lastQuery, null)
        }
        hasPendingChange = false
    }

    /**
     * Returns true only when READ_SMS is already granted. Otherwise it starts either a permission
     * request, whose grant callback wraps the given callback, or an explanatory PermissionDialog,
     * and returns false. It also returns false with no activity or no permission handler. The host
     * activity must implement PermissionHost.
     */
    private fun requestSmsPermission(callback: Observer?): Boolean {
        val activity = activity
        activity?.let {
            if (ContextCompat.checkSelfPermission(it, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
            val permissionHandler = (it as PermissionHost).getPermissionHandler()
                ?: return false

            // When a rationale is due, the system request is made with its callbacks. Otherwise
            // only the dialog with the SMS permission text is shown.
            if (permissionHandler.shouldShowRationale(Manifest.permission.READ_SMS)) {
                app.dispatch2.AppUtils.requestPermissions(
                    it,
                    permissionHandler,
                    com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2.KindSwitchRunnable(19, this, callback),
                    BeanLoadCallback(this, 5),
                    false,
                    Manifest.permission.READ_SMS
                )
            } else {
                PermissionDialog(it, getString(R.string.read_sms_permission_request)).show()
            }
        }
        return false
    }

    /**
     * Sets the dropdown to AI for each component whose scope bits all fall inside mask. With mask
     * 8, scope 8 gives 8 and 8, equal, so it is set. Scope 1 gives 0, not 1, so it is skipped. A
     * scope of 0 matches any mask. Only the dropdown value changes, not SearchPrefs.
     */
    fun resetScopesByMask(mask: Int) {
        val componentScopes = NlpManager.instance.componentScopes
        for (entry in componentScopes.entries) {
            if ((entry.value.toInt() and mask) == entry.value.toInt()) {
                val component = CapabilityProvider.normalizePackage(entry.key)
                val preference = if (searchContentCategory != null) searchContentCategory!!.findPreference<Preference>(component) as DropDownPreference? else null
                preference?.setValue(aiScopeKey)
            }
        }
    }

    /**
     * The corpus flag wins: AI when it is on. Otherwise closed for force-disabled components and
     * normal for the rest. A null preference is left untouched.
     */
    private fun setPreferenceState(
        preference: DropDownPreference?,
        packageName: String?,
        forceDisabled: Boolean
    ) {
        if (SearchPrefs.isComponentCorpusEnabled(packageName)) {
            preference?.setValue(aiScopeKey)
        } else {
            preference?.setValue(if (forceDisabled) closedScopeKey else normalScopeKey)
        }
    }

    /**
     * Builds the search permission dialog from four string resources, with
     * RemoteServerConfigFetcher listeners in modes 0 and 1 and an AdResultListener. Nothing is
     * shown while the fragment has no context.
     */
    private fun showPermissionDialog() {
        val context = getContext()
        if (context != null) {
            val builder = AlertDialogBuilder(context)
            builder.r(R.string.search_permission_title)
            builder.g(R.string.search_permission_content)
            builder.n(
                R.string.search_permission_go_settings,
                RemoteServerConfigFetcher(
                    this,
                    0
                )
            )
            builder.j(
                R.string.search_permission_cancel,
                RemoteServerConfigFetcher(
                    this,
                    1
                )
            )
            builder.l(AdResultListener(0))
            builder.c(false)
            builder.a().show()
        }
    }

    /**
     * Only request 1000 coming back with RESULT_OK (-1) acts. It marks every component whose scope
     * lies within bit 8 as AI.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && resultCode == -1) {
            resetScopesByMask(8)
        }
    }

    /**
     * Order matters: the checkbox fields must be looked up before initDropDownPreferences, which
     * changes their visibility. Checked states are loaded next, then the source checkboxes are
     * appended, and change listeners are attached last.
     */
    override fun onCreatePreferences(rootKey: String?) {
        setPreferencesFromResource(R.xml.search_settings, rootKey)
        searchContentCategory = preferenceScreen.findPreference<Preference>(
            "category_search_content"
        ) as PreferenceCategory?
        appSwitch = findPreference<Preference>("home_app_switch") as CheckBoxPreference?
        settingSwitch = findPreference<Preference>("home_setting_switch") as CheckBoxPreference?
        contactSwitch = findPreference<Preference>("home_contact_switch") as CheckBoxPreference?
        widgetSwitch = findPreference<Preference>("home_widget_switch") as CheckBoxPreference?
        togglesSwitch = findPreference<Preference>("home_toggles_switch") as CheckBoxPreference?
        fileSwitch = findPreference<Preference>("home_file_switch") as CheckBoxPreference?
        smsSwitch = findPreference<Preference>("home_sms_switch") as CheckBoxPreference?
        noteSwitch = findPreference<Preference>("home_note_switch") as CheckBoxPreference?
        shortcutsSwitch = findPreference<Preference>("home_shortcuts_switch") as CheckBoxPreference?
        onlineAppsSwitch = findPreference<Preference>("home_online_apps_switch") as CheckBoxPreference?
        if (noteSwitch != null) {
            noteSwitch!!.setVisible(SearchableSourceRegistry.isSwitchOn("com.miui.notes"))
        }
        if (onlineAppsSwitch != null) {
            // Visible only when AppReportHelper is not disabled and the stored pref_show_getapps
            // flag is true, which defaults to false.
            onlineAppsSwitch!!.setVisible(
                !AppReportHelper.isDisabled() && (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean(
                    "pref_show_getapps", false
                )
            )
        }
        initDropDownPreferences()
        // The defaults differ: app, setting, widget, toggles, shortcuts and online apps start on,
        // while contact and SMS start off.
        if (appSwitch != null) {
            appSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "app_is_open_or_not", true
                )
            )
        }
        if (settingSwitch != null) {
            settingSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "setting_is_open_or_not", true
                )
            )
        }
        if (contactSwitch != null) {
            contactSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "contact_is_open_or_not",
                    false
                )
            )
        }
        if (widgetSwitch != null) {
            widgetSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "switch_widget", true
                )
            )
        }
        if (togglesSwitch != null) {
            togglesSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "switch_toggles", true
                )
            )
        }
        // The notes default follows the registry switch, so a missing stored value mirrors it.
        if (noteSwitch != null) {
            noteSwitch!!.setChecked(
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean(
                    "note_is_open_or_not", SearchableSourceRegistry.isSwitchOn("com.miui.notes")
                )
            )
        }
        if (shortcutsSwitch != null) {
            shortcutsSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "searchable_switch_shortcuts", true
                )
            )
        }
        // Files has three cases. With the registry file source on, it shows the stored value,
        // defaulting to on. Without every permission AppUtils requires, it shows off whatever is
        // stored. Otherwise it shows the stored value, defaulting to on.
        if (SearchableSourceRegistry.isSwitchOn("com.mi.android.globalFileexplorer")) {
            if (fileSwitch != null) {
                fileSwitch!!.setChecked(
                    (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean(
                        "local_file_is_open_or_not",
                        SearchableSourceRegistry.isSwitchOn("com.mi.android.globalFileexplorer")
                    )
                )
            }
        } else if (!AppUtils.hasAllPermissions(AppContext.context)) {
            if (fileSwitch != null) {
                fileSwitch!!.setChecked(false)
            }
        } else if (fileSwitch != null) {
            fileSwitch!!.setChecked(SearchPrefs.getSwitch("local_file_is_open_or_not", true))
        }
        if (smsSwitch != null) {
            smsSwitch!!.setChecked(
                SearchPrefs.getSwitch("sms_is_open_or_not", false)
            )
        }
        if (onlineAppsSwitch != null) {
            onlineAppsSwitch!!.setChecked(
                SearchPrefs.getSwitch(
                    "search_online_apps_open_or_not", true
                )
            )
        }
        val contentCategory = preferenceScreen.findPreference<Preference>(
            "category_search_content"
        ) as PreferenceCategory?
        if (contentCategory != null) {
            // The shared set is copied under its own lock, so the loop iterates a private snapshot
            // while other code may change the original.
            val allConfigs = SearchableSourceRegistry.sortedConfigs
            var sortedConfigs: TreeSet<AppConfig>
            synchronized(allConfigs) {
                sortedConfigs = TreeSet<AppConfig>(allConfigs)
            }

            for (config in sortedConfigs) {
                // Once the fragment has no context, the remaining configs are skipped rather than
                // added.
                val context = getContext() ?: continue
                val title = config.appName
                val checkBoxPreference = CheckBoxPreference(context)
                // onPreferenceChange recovers the package from this key by stripping
                // "perf_searchable_content_" and turning underscores into dots.
                checkBoxPreference.setKey(SearchableSourceRegistry.getPrefKey(config.packageName))
                checkBoxPreference.setTitle(title)
                // Only a switch value of exactly 1 starts checked.
                checkBoxPreference.setChecked(config.switch == 1)
                contentCategory.addPreference(checkBoxPreference)
                searchableSwitches.add(checkBoxPreference)
                checkBoxPreference.onPreferenceChangeListener = this
            }
        }
        if (appSwitch != null) {
            appSwitch!!.onPreferenceChangeListener = this
        }
        if (settingSwitch != null) {
            settingSwitch!!.onPreferenceChangeListener = this
        }
        if (contactSwitch != null) {
            contactSwitch!!.onPreferenceChangeListener = this
        }
        if (widgetSwitch != null) {
            widgetSwitch!!.onPreferenceChangeListener = this
        }
        if (togglesSwitch != null) {
            togglesSwitch!!.onPreferenceChangeListener = this
        }
        if (fileSwitch != null) {
            fileSwitch!!.onPreferenceChangeListener = this
        }
        if (noteSwitch != null) {
            noteSwitch!!.onPreferenceChangeListener = this
        }
        if (smsSwitch != null) {
            smsSwitch!!.onPreferenceChangeListener = this
        }
        if (shortcutsSwitch != null) {
            shortcutsSwitch!!.onPreferenceChangeListener = this
        }
        if (onlineAppsSwitch != null) {
            onlineAppsSwitch!!.onPreferenceChangeListener = this
        }
        // Must exist before onResume, which passes it to SsmlImportTask. onCreatePreferences runs
        // earlier in the lifecycle.
        this.scopeObserver = TaggedWrapper(this)
    }

    /**
     * Selections still pending when the fragment is destroyed are dropped without being applied or
     * rolled back.
     */
    override fun onDestroy() {
        super.onDestroy()
        pendingScopes.clear()
        pendingValues.clear()
    }

    /**
     * Returning true lets the framework store newValue, and false rejects the change. Every
     * dropdown path returns true, so the dropdown shows the new choice at once. onResume may later
     * roll it back from pendingValues. Checkboxes return false only when a needed permission is
     * missing.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        this.hasPendingChange = true

        if (preference is DropDownPreference) {
            val selectedScope = newValue as String
            val component = preference.key

            // AI: SMS, files and gallery record the old value and the requested scope, then check
            // permissions. Other components are applied at once when checkPermission allows.
            if (selectedScope == aiScopeKey) {
                if (component!!.startsWith("com.android.mms")) {
                    // preference.value still holds the old value here, because the framework
                    // updates it only after this method returns true.
                    pendingValues.put("com.android.mms", preference.value)
                    pendingScopes.put("com.android.mms", aiScopeKey)
                    val nlpManager = NlpManager.instance
                    // When checkPermission is not positive, nothing else happens, and the pending
                    // entry waits for onResume.
                    if (nlpManager.checkPermission(4, true, true, true) > 0) {
                        val hasSmsPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
                        // getSettingSwitch() 2, or 0 with READ_SMS, applies now. 0 without
                        // READ_SMS requests the permission. Any other value shows the search
                        // permission dialog.
                        if (nlpManager.getSettingSwitch() != 2 && (nlpManager.getSettingSwitch() != 0 || !hasSmsPermission)) {
                            if (!hasSmsPermission && nlpManager.getSettingSwitch() == 0) {
                                requestSmsPermission(ImageSession(15, preference, this, false))
                            } else {
                                showPermissionDialog()
                            }
                        } else {
                            // The pending entry stays, so onResume also checks and persists this
                            // selection.
                            applyScopeSelection(component, preference)
                        }
                    }
                } else if (component.startsWith("com.mi.android.globalFileexplorer")) {
                    pendingValues.put("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", preference.value)
                    pendingScopes.put("com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity", aiScopeKey)
                    val nlpManager = NlpManager.instance
                    if (nlpManager.checkPermission(8, true, true, true) > 0) {
                        val externalStorageManager = Environment.isExternalStorageManager()
                        // Files never starts a runtime request here. It applies only with setting
                        // 2, or 0 plus all-files access, and otherwise shows the dialog.
                        if (nlpManager.getSettingSwitch() != 2 && (nlpManager.getSettingSwitch() != 0 || !externalStorageManager)) {
                            showPermissionDialog()
                        } else {
                            applyScopeSelection(component, preference)
                        }
                    }
                } else if (component.startsWith("com.miui.gallery")) {
                    pendingValues.put("com.miui.gallery/.search.SearchActivity", preference.value)
                    pendingScopes.put("com.miui.gallery/.search.SearchActivity", aiScopeKey)
                    val nlpManager = NlpManager.instance
                    if (nlpManager.checkPermission(1, true, true, true) > 0) {
                        if (nlpManager.getSettingSwitch() != 2) {
                            if (nlpManager.getSettingSwitch() != 0) {
                                showPermissionDialog()
                                return true
                            }
                            var hasPermission = false
                            // The callback is built before any check and is only used when the
                            // rationale path wraps it into the permission request.
                            val gmsCallback = MultiKindTask(16, preference, this)
                            val hostActivity = activity
                            if (hostActivity != null) {
                                if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
                                    && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    hasPermission = true
                                } else {
                                    val permissionHandler = (hostActivity as PermissionHost).getPermissionHandler()
                                    if (permissionHandler != null) {
                                        // On API 33 and up, any of the three media permissions
                                        // decides the rationale path. Below 33,
                                        // WRITE_EXTERNAL_STORAGE alone decides it.
                                        if (if (Build.VERSION.SDK_INT >= 33) {
                                                permissionHandler.shouldShowRationale(Manifest.permission.READ_MEDIA_IMAGES) || permissionHandler.shouldShowRationale(
                                                    Manifest.permission.READ_MEDIA_VIDEO
                                                ) || permissionHandler.shouldShowRationale(Manifest.permission.READ_MEDIA_AUDIO)
                                            } else {
                                                permissionHandler.shouldShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            }
                                        ) {
                                            // requireNoNulls throws if AppUtils.storagePermissions
                                            // holds a null entry.
                                            app.dispatch2.AppUtils.requestPermissions(
                                                hostActivity,
                                                permissionHandler,
                                                com.zeus.gmc.sdk.mobileads.columbus.internal.c2cic2.KindSwitchRunnable(20, this, gmsCallback),
                                                BeanLoadCallback(this, 0),
                                                false,
                                                *AppUtils.storagePermissions.requireNoNulls()
                                            )
                                        } else {
                                            PermissionDialog(
                                                hostActivity,
                                                getString(R.string.read_storage_permission_request)
                                            ).show()
                                        }
                                    }
                                }
                            }
                            if (!hasPermission) {
                                showPermissionDialog()
                                return true
                            }
                        }
                        // Enabling here leaves the pending entries in place for onResume to
                        // confirm.
                        preference.setValue(aiScopeKey)
                        nlpManager.enableGallerySearch()
                    }
                } else {
                    pendingValues.put(component, preference.value)
                    pendingScopes.put(component, aiScopeKey)
                    val nlpManager = NlpManager.instance
                    // The cast needs an entry for the component. A component missing from
                    // componentScopes yields null and the cast throws.
                    val type = nlpManager.componentScopes.get(component) as Int
                    // When permission is refused, the pending entry stays for onResume. When it is
                    // allowed, the entry is removed first, so onResume will not touch this
                    // component.
                    if (nlpManager.checkPermission(type, true, true, true) <= 0) {
                        return true
                    }
                    pendingValues.remove(component)
                    pendingScopes.remove(component)
                    applyScopeSelection(component, preference)
                }
            } else if (selectedScope == normalScopeKey) {
                // Normal for SMS still needs READ_SMS. Without it the choice stays pending and a
                // PreferenceRunnable is posted. Normal for other components is written at once
                // with no pending entry.
                if (component!!.startsWith("com.android.mms")) {
                    pendingValues.put("com.android.mms", preference.value)
                    pendingScopes.put("com.android.mms", normalScopeKey)
                    if (requestSmsPermission(CompatHelper(component, preference, this))) {
                        SearchPrefs.setComponentSwitch(component, true)
                        SearchPrefs.setCorpusSwitch(component, false)
                        // Setting the value here makes the dropdown show normal before the
                        // framework applies newValue.
                        preference.setValue(normalScopeKey)
                    } else {
                        activity?.getWindow()?.getDecorView()
                            ?.post(PreferenceRunnable(preference, 1))
                    }
                } else {
                    SearchPrefs.setComponentSwitch(component, true)
                    SearchPrefs.setCorpusSwitch(component, false)
                    preference.setValue(normalScopeKey)
                }
            } else if (selectedScope == closedScopeKey) {
                SearchPrefs.setComponentSwitch(component, false)
                SearchPrefs.setCorpusSwitch(component, false)
            }
        } else {
            val checked = newValue as Boolean
            // Each known checkbox persists its own flag key and returns. Keys not listed fall
            // through to the source checkbox check.
            when (preference.key) {
                "home_app_switch" -> {
                    SearchPrefs.putSwitch("app_is_open_or_not", checked)
                    return true
                }

                "home_setting_switch" -> {
                    SearchPrefs.putSwitch("setting_is_open_or_not", checked)
                    return true
                }

                "home_contact_switch" -> {
                    // Only turning contacts on needs READ_CONTACTS. Without an activity, granted
                    // stays false and the change is rejected.
                    if (checked) {
                        val hostActivity = activity
                        var granted = false
                        if (hostActivity != null) {
                            granted =
                                ContextCompat.checkSelfPermission(
                                    hostActivity,
                                    Manifest.permission.READ_CONTACTS
                                ) == PackageManager.PERMISSION_GRANTED

                            if (!granted) {
                                val permissionHandler = (hostActivity as PermissionHost).getPermissionHandler()
                                if (permissionHandler != null) {
                                    if (permissionHandler.shouldShowRationale(Manifest.permission.READ_CONTACTS)) {
                                        app.dispatch2.AppUtils.requestPermissions(
                                            hostActivity,
                                            permissionHandler,
                                            BeanLoadCallback(this, 3),
                                            BeanLoadCallback(this, 4),
                                            false,
                                            Manifest.permission.READ_CONTACTS
                                        )
                                    } else {
                                        PermissionDialog(
                                            hostActivity,
                                            getString(R.string.read_contact_permission_request)
                                        ).show()
                                    }
                                }
                            }
                        }
                        // The request or dialog is started, but this toggle is refused. The stored
                        // flag stays off, and the next toggle checks again.
                        if (!granted) {
                            return false
                        }
                    }
                    SearchPrefs.putSwitch("contact_is_open_or_not", checked)
                    return true
                }

                "home_file_switch" -> {
                    // With the registry file source on, the file switch is stored with no
                    // permission check.
                    if (SearchableSourceRegistry.isSwitchOn(
                            "com.mi.android.globalFileexplorer"
                        )
                    ) {
                        SearchPrefs.putSwitch("local_file_is_open_or_not", checked)
                        return true
                    }
                    if (checked) {
                        val hostActivity = activity
                        var granted = false
                        if (hostActivity != null) {
                            granted = AppUtils.hasAllPermissions(
                                hostActivity
                            )

                            if (!granted) {
                                val permissionHandler = (hostActivity as PermissionHost).getPermissionHandler()
                                if (permissionHandler != null) {
                                    if (if (Build.VERSION.SDK_INT >= 33) {
                                            (permissionHandler.shouldShowRationale(Manifest.permission.READ_MEDIA_AUDIO) || permissionHandler.shouldShowRationale(
                                                Manifest.permission.READ_MEDIA_IMAGES
                                            ) || permissionHandler.shouldShowRationale(Manifest.permission.READ_MEDIA_VIDEO))
                                        } else {
                                            permissionHandler.shouldShowRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        }) {
                                        app.dispatch2.AppUtils.requestPermissions(
                                            hostActivity,
                                            permissionHandler,
                                            BeanLoadCallback(this, 1),
                                            BeanLoadCallback(this, 2),
                                            false,
                                            *AppUtils.storagePermissions.requireNoNulls()
                                        )
                                    } else {
                                        PermissionDialog(
                                            hostActivity,
                                            getString(R.string.read_storage_permission_request)
                                        ).show()
                                    }
                                }
                            }
                        }
                        if (!granted) {
                            return false
                        }
                    }
                    SearchPrefs.putSwitch("local_file_is_open_or_not", checked)
                    return true
                }

                "home_note_switch" -> {
                    SearchPrefs.putSwitch("note_is_open_or_not", checked)
                    return true
                }

                "home_sms_switch" -> {
                    // Turning SMS on is refused until READ_SMS is already granted. Turning it off
                    // is always stored.
                    if (checked) {
                        if (!requestSmsPermission(null)) {
                            return false
                        }
                    }
                    SearchPrefs.putSwitch("sms_is_open_or_not", checked)
                    return true
                }

                "home_widget_switch" -> {
                    SearchPrefs.putSwitch("switch_widget", checked)
                    return true
                }

                "home_toggles_switch" -> {
                    SearchPrefs.putSwitch("switch_toggles", checked)
                    return true
                }

                "home_shortcuts_switch" -> {
                    SearchPrefs.putSwitch("searchable_switch_shortcuts", checked)
                    return true
                }

                "home_online_apps_switch" -> {
                    SearchPrefs.putSwitch("search_online_apps_open_or_not", checked)
                    return true
                }
            }
            // Source checkboxes are stored under their own preference key. Example:
            // "perf_searchable_content_com_example_app" gives "com.example.app". Underscores
            // inside a package name become dots too.
            if (searchableSwitches.contains(preference)) {
                SearchPrefs.putSwitch(preference.key, checked)
                val pref = preference.key
                val packageName = pref.removePrefix("perf_searchable_content_").replace("_", ".", false)
                when (packageName) {
                    "com.spotify.music", "com.booking", "com.android.thememanager" -> {
                        val hints = HintManager.getInstance().hints
                        if (!hints.isEmpty()) {
                            hints.clear()
                            Logger.info("HintManager", "clearHints: " + packageName)
                        }
                    }
                }
            }
            return true
        }
        return true
    }

    /**
     * Re-syncs the file, contact and SMS checkboxes with current permissions and refreshes search.
     * It queues an SsmlImportTask, resolves pending dropdown selections, and clears
     * NlpManager.permissionRequested.
     */
    override fun onResume() {
        super.onResume()
        val hostActivity = activity
        // The file flag is forced off and saved only when the registry file source is off, the
        // flag is on and a permission is missing. Otherwise the box shows the stored flag,
        // defaulting to the registry state.
        if (hostActivity != null && !SearchableSourceRegistry.isSwitchOn("com.mi.android.globalFileexplorer")
            && SearchPrefs.getSwitch("local_file_is_open_or_not", false) && !AppUtils.hasAllPermissions(hostActivity)
        ) {
            if (fileSwitch != null) {
                fileSwitch!!.setChecked(false)
            }
            SearchPrefs.putSwitch("local_file_is_open_or_not", false)
        } else if (fileSwitch != null) {
            fileSwitch!!.setChecked(
                (SearchPrefs.getPrefs().sharedPreferences as SharedPreferences).getBoolean(
                    "local_file_is_open_or_not",
                    SearchableSourceRegistry.isSwitchOn("com.mi.android.globalFileexplorer")
                )
            )
        }

        val contactActivity = activity
        // A stored contact flag without READ_CONTACTS is reset to off and saved. Otherwise the box
        // mirrors the stored flag.
        if (contactActivity != null && SearchPrefs.getSwitch("contact_is_open_or_not", false)
            && ContextCompat.checkSelfPermission(contactActivity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED
        ) {
            if (contactSwitch != null) {
                contactSwitch!!.setChecked(false)
            }
            SearchPrefs.putSwitch("contact_is_open_or_not", false)
        } else if (contactSwitch != null) {
            contactSwitch!!.setChecked(SearchPrefs.getSwitch("contact_is_open_or_not", false))
        }

        val smsActivity = activity
        // Without READ_SMS the box is unchecked, but the stored flag is cleared only when
        // getSettingSwitch() is 0. With any other value it stays on in storage.
        if (smsActivity != null && SearchPrefs.getSwitch("sms_is_open_or_not", false)
            && ContextCompat.checkSelfPermission(smsActivity, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
        ) {
            if (smsSwitch != null) {
                smsSwitch!!.setChecked(false)
            }
            if (NlpManager.instance.getSettingSwitch() == 0) {
                SearchPrefs.putSwitch("sms_is_open_or_not", false)
            }
        } else if (smsSwitch != null) {
            smsSwitch!!.setChecked(SearchPrefs.getSwitch("sms_is_open_or_not", false))
        }

        // Runs the search refresh for any edits made before leaving, ahead of the import task and
        // the pending resolution below.
        cancelPendingSearch()
        val nlpManager = NlpManager.instance
        ThreadPools.executor.execute(SsmlImportTask(16, nlpManager, scopeObserver))
        // Apply or roll back the scope selections still pending from onPreferenceChange.
        val componentScopes = nlpManager.componentScopes
        for (entry in componentScopes.entries) {
            // componentScopes keys are normalized to the form used for pending-map and dropdown
            // keys. A pending component with no componentScopes entry is never resolved here and
            // stays until onDestroy.
            val component = CapabilityProvider.normalizePackage(entry.key)
            val pendingValue = pendingValues.get(component)
            val pendingScope = pendingScopes.get(component)
            // Only components with a non-empty pending value are resolved here. That value is what
            // preference.value held when onPreferenceChange recorded the selection. Entries without
            // one keep whatever the dropdown already has.
            if (pendingValue == null || pendingValue.length == 0) {
                continue
            }
            // SMS back to normal needs only READ_SMS. SMS to AI needs a positive checkPermission
            // and either setting 2 or setting 0 with READ_SMS. Files and gallery follow the same
            // pattern with all-files access or both media permissions.
            val applySuccess = when (component) {
                "com.android.mms" -> {
                    val smsScope = nlpManager.checkPermission(
                        4, false, false, false
                    )
                    if (TextUtils.equals(pendingScope, normalScopeKey)) {
                        ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_SMS) == 0
                    } else {
                        smsScope > 0 && (nlpManager.getSettingSwitch() == 2 || (nlpManager.getSettingSwitch() == 0 && ContextCompat.checkSelfPermission(
                            requireContext(), Manifest.permission.READ_SMS
                        ) == 0))
                    }
                }

                "com.mi.android.globalFileexplorer/com.android.fileexplorer.FileExplorerTabActivity" -> {
                    nlpManager.checkPermission(8, false, false, false) > 0 && (nlpManager.getSettingSwitch() == 2
                            || (nlpManager.getSettingSwitch() == 0 && Environment.isExternalStorageManager()))
                }

                "com.miui.gallery/.search.SearchActivity" -> {
                    nlpManager.checkPermission(1, false, false, false) > 0 && (nlpManager.getSettingSwitch() == 2
                            || (nlpManager.getSettingSwitch() == 0 && (ContextCompat.checkSelfPermission(
                        requireContext(), Manifest.permission.READ_MEDIA_IMAGES
                    ) == 0) && (ContextCompat.checkSelfPermission(
                        requireContext(), Manifest.permission.READ_MEDIA_VIDEO
                    ) == 0)))
                }

                "com.miui.notes/.ui.NotesListActivity", "com.android.soundrecorder/.RecordPreviewActivity" -> {
                    // Notes and recorder succeed on a positive checkPermission for type 2 or 16,
                    // with no runtime permission involved.
                    val type = if (component == "com.android.soundrecorder/.RecordPreviewActivity") 16 else 2
                    nlpManager.checkPermission(type, false, false, false) > 0
                }

                else -> false
            }
            val dropDownPreference = if (searchContentCategory != null) searchContentCategory!!
                .findPreference<Preference>(component) as DropDownPreference? else null
            // On success the dropdown shows the requested scope, and on failure the old value. A
            // null or empty pending scope gives closed in both cases. Example: gallery moved from
            // normal to AI, with setting 0 and both media grants, gives AI. Without the grants it
            // goes back to normal.
            if (applySuccess) {
                dropDownPreference?.setValue(if (pendingScope == null || pendingScope.length == 0) closedScopeKey else pendingScope)
            } else {
                dropDownPreference?.setValue(if (pendingScope == null || pendingScope.length == 0) closedScopeKey else pendingValue)
            }
            // Removed so each selection is resolved once, whatever the outcome.
            pendingScopes.remove(component)
            pendingValues.remove(component)
            // The dropdown is read back after setValue and persisted. Closed clears both flags, AI
            // sets only the corpus flag, and normal sets only the component switch, leaving the
            // corpus flag as it is.
            val savedPreference = if (searchContentCategory != null) searchContentCategory!!
                .findPreference<Preference>(component) as DropDownPreference? else null
            val combinedScope = savedPreference?.value
            if (TextUtils.equals(combinedScope, closedScopeKey)) {
                SearchPrefs.setComponentSwitch(component, false)
                SearchPrefs.setCorpusSwitch(component, false)
            } else if (TextUtils.equals(combinedScope, aiScopeKey)) {
                SearchPrefs.setCorpusSwitch(component, true)
            } else if (TextUtils.equals(combinedScope, normalScopeKey)) {
                SearchPrefs.setComponentSwitch(component, true)
            }
        }
        // Cleared after every resume pass, whether or not any pending entry existed.
        NlpManager.permissionRequested = false
    }

    /**
     * A non-empty "highlight_item_key" extra schedules the highlight on the list after layout.
     * Removing the extra keeps a later onStart with the same intent from repeating it.
     */
    override fun onStart() {
        super.onStart()
        val intent = activity?.getIntent()
        if (intent != null) {
            val targetKey = intent.getStringExtra("highlight_item_key")
            if (targetKey != null && targetKey.length > 0) {
                listView.post(
                    MultiKindRunnable(
                        12,
                        this,
                        targetKey,
                        false
                    )
                )
                intent.removeExtra("highlight_item_key")
            }
        }
    }

    /**
     * Covers leaving without a resume in between, so edits still trigger one search refresh.
     */
    override fun onStop() {
        super.onStop()
        cancelPendingSearch()
    }

    /**
     * Adds the system navigation bar height as bottom margin when the view sits in a FrameLayout.
     * The margin is 0 when the dimension resource is not found. The context is expected to be
     * present by this point.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val layoutParams = view.layoutParams as? FrameLayout.LayoutParams
        if (layoutParams != null) {
            val resources = getContext()!!.getResources()
            val resId = resources.getIdentifier(
                "navigation_bar_height", "dimen", "android"
            )
            layoutParams.bottomMargin = if (resId > 0) resources.getDimensionPixelSize(resId) else 0
        }
    }

    /** The list's adapter: the preferences as cards, one of which MultiKindRunnable kind 12 highlights. */
    @JvmField
    var cardBinder: app.delegate.CardBinder? = null

    /** The preference list, kept when it is created. */
    @JvmField
    var recyclerView: androidx.recyclerview.widget.RecyclerView? = null

    /**
     * Builds the adapter and also keeps it in cardBinder for the highlight runnable posted from
     * onStart.
     */
    override fun onCreateAdapter(preferenceScreen: PreferenceScreen): androidx.recyclerview.widget.RecyclerView.Adapter<*> =
        app.delegate.CardBinder(preferenceScreen).also { cardBinder = it }

    /**
     * Keeps the list created by the base class in recyclerView and returns it unchanged.
     */
    override fun onCreateRecyclerView(
        inflater: android.view.LayoutInflater,
        parent: android.view.ViewGroup,
        savedInstanceState: Bundle?
    ): androidx.recyclerview.widget.RecyclerView =
        super.onCreateRecyclerView(inflater, parent, savedInstanceState).also { recyclerView = it }

    companion object {
        const val DEFAULT_SCOPE = 0

        @JvmStatic
        fun reportCardImpression(cardType: Int, source: String?) {
            val event = StatsEvent("b_per_card_imp")
            event.params.put("type", cardType)
            event.report()
            android.support.v4.media.session.d_2.reportCardImpression(cardType, source)
        }
    }
}
