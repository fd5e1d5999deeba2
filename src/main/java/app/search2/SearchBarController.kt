/*
 * Drives the search bar's input field by turning text, focus, back and delete events into
 * searches, result-container updates, an inline autocomplete label and analytics events.
 * afterTextChanged is the main path. It stores the trimmed text in query and refreshes the
 * completion label from selectedEntity. It then either returns the container to its zero state
 * when the text is empty, or cancels and restarts the GlobalSearchAlgorithm search for the new
 * text. The companion's hintSource and pinnedAim are shared with SearchEditorActionListener, which
 * sets them when a hint is submitted and reads hintSource for click logging. The keyboard is shown
 * and hidden by posting messages 0 and 1 to a shared main-looper handler in AppUtils, created on
 * first use.
 */
package app.search2

import keys.BackKeyListener
import keys.DeleteKeyListener
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.content.Context
import app.cache.base.InstallationIds
import app.cache.base.SearchAutocompleteShowEvent
import app.cache.base.BResultPageImp2Event
import app.cache.base.SearchSourceEddy
import app.cache.base.SearchRewriteEvent
import app.cache.base.KeyboardSearchJumpEvent
import app.capability.NlpManager
import app.config2.SystemUtil
import app.imagesearch.DeferredTask
import app.predownload.GlobalSearchAlgorithm
import app.search.config2.SearchPrefs
import app.search.ui.UiController
import app.thread2.ThreadPools
import app.ui.util.ImeMessageHandler
import app.util7.AppUtils
import com.mi.appfinder.common.bean.FinderEntity
import com.mi.appfinder.ui.globalsearch.SearchContainerView
import com.mi.appfinder.ui.globalsearch.searchBar.ExtendedEditText
import com.mi.appfinder.ui.globalsearch.searchBar.SearchBar
import com.mi.appfinder.ui.globalsearch.searchBar.hint.HintManager
import java.util.Locale
import report.AppReportHelper
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.memory.ActionClickListener
import app.search.score.SearchScoreManager
import app.finder.startup.AppContext
import logging.Logger

class SearchBarController(@JvmField val searchBar: SearchBar, @JvmField val container: SearchContainerView) : TextWatcher, BackKeyListener, View.OnFocusChangeListener, DeleteKeyListener {

    /**
     * Trimmed input text, rewritten on every afterTextChanged; the editor listener also overwrites
     * it when a hint is submitted.
     */
    @JvmField var query: String? = null
    /**
     * Entity behind the inline completion; here only clearCompletion writes it (to null), while
     * the label, analytics and the editor's open action read it.
     */
    @JvmField var selectedEntity: FinderEntity? = null
    /**
     * While -1, the AI button may show and the image button follows whether the input is empty;
     * any other value hides the AI button, passes true to the image check, and is mapped to a
     * search type by mapInputStateToCode.
     */
    @JvmField var inputState = -1
    /**
     * Set when a completion label is eligible, even if the keyboard hides it; the editor listener
     * opens selectedEntity only while this is true.
     */
    @JvmField var suggestionShown = false
    /**
     * Lets only the first deletion after re-enabling log a rewrite event; it turns back on when
     * the text becomes empty.
     */
    @JvmField var captureEnabled = true
    /**
     * Text before the current edit, compared in onTextChanged to detect a shortening edit.
     */
    @JvmField var previousText = ""
    /**
     * Query of the last autocomplete-show event, so the same query isn't logged twice in a row.
     */
    @JvmField var lastShownQuery: String? = ""

    @JvmField val completeTextView: TextView = searchBar.completeTextView
    @JvmField val input: ExtendedEditText = searchBar.input
    @JvmField val aiButton: LinearLayout = searchBar.aiButton
    @JvmField val imageSearchButton: View = searchBar.imageSearch
    @JvmField val suggestionLoader: GlobalSearchAlgorithm = GlobalSearchAlgorithm(container)

    /**
     * Registers this controller for text, back, delete and focus callbacks and gives each bar
     * button its own SearchClickListener code; the AI button starts visible only if both AI prefs
     * are on.
     */
    init {
        searchBar.carouselHint
        input.addTextChangedListener(this)
        input.setOnBackKeyListener(this)
        input.setOnDeleteKeyListener(this)
        input.onFocusChangeListener = this
        input.setOnEditorActionListener(SearchEditorActionListener(this, container))
        input.setOnKeyListener(SearchKeyListener(this, 0))
        input.setOnTouchListener(SearchTouchListener(this, 0))
        searchBar.clear.setOnClickListener(SearchClickListener(container, 0))
        aiButton.setOnClickListener(SearchClickListener(container, 1))
        if (SearchPrefs.isAiAnswerFunctionEnabled() && SearchPrefs.isAiAnswerSwitchOn()) {
            setAiButtonVisible(true)
        } else {
            setAiButtonVisible(false)
        }
        imageSearchButton.setOnClickListener(SearchClickListener(container, 2))
        val systemService = input.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    }

    companion object {
        /**
         * "4" is the default source; afterTextChanged returns to it once non-empty typed text no
         * longer equals the shown carousel hint.
         */
        @JvmField var hintSource: String = "4"
        /**
         * Aim pinned by the last submitted hint; empty when none has been pinned.
         */
        @JvmField var pinnedAim: String = ""

        @JvmStatic
        fun setSearchHintSource(source: String) {
            hintSource = source
            Logger.info("SearchBarController", "setSearchHintSource: $source")
        }
    }

    /**
     * Gives the suggestion loader a search type: 3→257, 2→256, 7→260, 9 or 10→259, 33→258, 34→259,
     * and anything else, including -1, →-1.
     */
    fun mapInputStateToCode(): Int {
        return when (inputState) {
            3 -> 257
            2 -> 256
            7 -> 260
            10, 9 -> 259
            33, 34 -> when (inputState) {
                34 -> 259
                else -> 258
            }
            else -> -1
        }
    }

    override fun afterTextChanged(editable: Editable?) {
        // Trimming drops leading and trailing characters up to and including space, so text of
        // only spaces counts as empty.
        val newText = editable.toString().trim { it <= ' ' }
        query = newText
        SearchSourceEddy.lastValue = newText
        val currentTimeMillis = System.currentTimeMillis()
        // The completion label is refreshed first, using the current selectedEntity against the
        // new query.
        updateAutocompleteHint(selectedEntity)
        val isDefaultHint = "4" == hintSource
        // A hint-sourced query that was edited away from the shown hint stops counting as a hint.
        // The pinned aim's forced top score of Double.MAX_VALUE is reset to 0.0, except for AI_RAG
        // and BEST_MATCH, and the source goes back to "4".
        if (!isDefaultHint && !TextUtils.isEmpty(query) && query != searchBar.carouselHint.inputHintText.hint.toString()) {
            if (!TextUtils.isEmpty(pinnedAim)) {
                val scores = SearchScoreManager.presetFirstScores
                if (scores[pinnedAim] == Double.MAX_VALUE && pinnedAim != "AI_RAG" && pinnedAim != "BEST_MATCH") {
                    scores[pinnedAim] = 0.0
                }
            }
            setSearchHintSource("4")
        }
        // Empty text without the directed-type panel cancels with true and returns the container
        // to its zero state. With the panel showing, it blanks the hint, cancels with false and
        // hides the result view and panel.
        if (query!!.isEmpty()) {
            captureEnabled = true
            if (!searchBar.isDirectedTypeVisible) {
                suggestionLoader.cancel(true)
                container.clearSearchResults()
                container.resetToZeroState()
                if (inputState == -1) {
                    updateImageSearchVisibility(query!!.isEmpty())
                } else {
                    updateImageSearchVisibility(true)
                }
                // Returning here skips the focus request and the AI-button refresh below; the
                // image button was already updated.
                return
            }
            searchBar.updateHint("", HintManager.isHintEnabled())
            suggestionLoader.cancel(false)
            container.clearSearchResults()
            if (TextUtils.isEmpty(query)) {
                container.searchResultView.visibility = View.GONE
                val directedTypePanel = container.directedTypePanel
                if (directedTypePanel != null && directedTypePanel.visibility == View.VISIBLE) {
                    container.directedTypePanel.hide()
                }
            }
        } else {
            // Each non-empty edit logs a result-page impression, then replaces any running search
            // with one for the new query, using the type from mapInputStateToCode.
            val discover = BResultPageImp2Event("b_result_page_imp_2")
            discover.updateOnMainThread()
            suggestionLoader.cancel(false)
            container.updateSearchInput(query)
            val mappedStateCode = mapInputStateToCode()
            suggestionLoader.lastSearchType = mappedStateCode
            suggestionLoader.doSearch2(query, null)
        }
        // Focus is taken back after any change that reaches this point, so the field stays the
        // input target.
        if (!input.hasFocus()) {
            input.requestFocus()
        }
        updateAiButtonVisibility()
        // In the -1 state the image button follows emptiness; any other state passes true whatever
        // the text is.
        if (inputState == -1) {
            updateImageSearchVisibility(query!!.isEmpty())
        } else {
            updateImageSearchVisibility(true)
        }
    }

    fun clearCompletion() {
        val context = input.context
        // No-op while selectedEntity is null, so a call when no completion is active changes
        // nothing.
        if (context == null || selectedEntity == null) return
        val layoutParams = input.layoutParams
        // Undoes the WRAP_CONTENT set when a completion is shown.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        input.layoutParams = layoutParams
        input.isCursorVisible = true
        // Each clear advances HintManager to its next hint, rotating the placeholder.
        searchBar.updateHint(
            HintManager.getInstance().nextHint().backgroundWord,
            HintManager.isHintEnabled()
        )
        completeTextView.visibility = View.GONE
        completeTextView.text = ""
        selectedEntity = null
    }

    override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {
        // While capture is off, previousText stays at the text from before the logged deletion
        // until the field empties.
        if (captureEnabled) {
            previousText = sequence?.toString() ?: ""
        }
    }

    fun hideInputMethod() {
        val context = input.context
        val windowToken = input.windowToken
        val handler = AppUtils.handler
        // The shared handler is created on first use and reused afterwards; this message (what=1)
        // carries the window token, while showInputMethod sends what=0 with the view.
        AppUtils.handler = handler ?: Handler(
            Looper.getMainLooper(),
            ImeMessageHandler(context.applicationContext, 1)
        )
        val imeMessage = Message.obtain(AppUtils.handler, 1, windowToken)
        imeMessage.sendToTarget()
    }

    /** The keyboard went away (the result page's insets listener): a completion shows only with it. */
    fun onImeHidden() {
        clearCompletion()
    }

    fun isImeVisible(): Boolean {
        // No root insets, as before the view is attached, counts as the keyboard being hidden.
        val windowInsetsCompat = ViewCompat.getRootWindowInsets(input) ?: return false
        return windowInsetsCompat.isVisible(WindowInsetsCompat.Type.ime())
    }

    /**
     * s becomes keyboard_jump: the editor listener passes "1" for hiding the keyboard, "2" for web
     * search and "3" for opening the completion entity; suggestions is the completion target or
     * empty.
     */
    fun trackKeyboardJump(s: String) {
        val sourceIdStr = KeyboardSearchJumpEvent.sourceId
        val queryStr = query ?: ""
        val suggestions: String = if (selectedEntity != null) selectedEntity!!.getTarget() else ""
        val switchValue = "" + SearchPrefs.getKeyboardAutocompleteSwitch()
        val trail = KeyboardSearchJumpEvent("keyboard_search_jump")
        trail.putParam("keyboard_jump", s)
        trail.putParam("suggestions", suggestions)
        trail.putParam("query", queryStr)
        trail.putParam("keyboard_autocomplete_switch", switchValue)
        trail.updateOnMainThread()
    }

    /** The animation strategy's names for showInputMethod and hideInputMethod. */
    fun showSoftInput() {
        showInputMethod()
    }

    fun hideSoftInput() {
        hideInputMethod()
    }

    /** The overlay fade's name for hideInputMethod (the fade's last frame). */
    fun hide() {
        hideInputMethod()
    }

    /** The container's name for setAiButtonVisible. */
    fun showImeButtons(visible: Boolean) {
        setAiButtonVisible(visible)
    }

    fun setAiButtonVisible(visible: Boolean) {
        aiButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setQueryText(text: String?) {
        // setText fires afterTextChanged synchronously, which reruns the search before the cursor
        // moves to the end, the completion clears and the keyboard hides.
        input.setText(text)
        input.setSelection(input.text.length)
        clearCompletion()
        hideInputMethod()
    }

    fun updateImageSearchVisibility(isInputEmpty: Boolean) {
        var success = false
        // The region system property is read once and cached in AppReportHelper.region for later
        // calls.
        if (AppReportHelper.region == null) {
            AppReportHelper.region = SystemUtil.getSystemProperty("ro.miui.build.region", "")
        }
        // The button shows only for empty input, a region other than "ru" (any case), both
        // image-search prefs on and no directed-type panel.
        if (!"ru".equals(AppReportHelper.region, ignoreCase = true) && SearchPrefs.isPictureSearchEnabled()
            && !searchBar.isDirectedTypeVisible && SearchPrefs.isImageSearchSwitchOn()
        ) {
            success = isInputEmpty
        }
        imageSearchButton.visibility = if (success) View.VISIBLE else View.GONE
    }

    fun showInputMethod() {
        // Focus is taken first so the keyboard request has a focused view; message what=0 carries
        // the EditText itself.
        if (!input.hasFocus()) {
            input.requestFocus()
        }
        val context = input.context
        val handler = AppUtils.handler
        AppUtils.handler = handler ?: Handler(
            Looper.getMainLooper(),
            ImeMessageHandler(context.applicationContext, 1)
        )
        val imeMessage = Message.obtain(AppUtils.handler, 0, input)
        imeMessage.sendToTarget()
    }

    fun resubmitQuery() {
        // Repeats afterTextChanged's non-empty search path without the impression event; an empty
        // query does nothing.
        if (!TextUtils.isEmpty(query)) {
            suggestionLoader.cancel(false)
            container.updateSearchInput(query)
            val code = mapInputStateToCode()
            suggestionLoader.lastSearchType = code
            suggestionLoader.doSearch2(query, null)
        }
    }

    fun updateAiButtonVisibility() {
        // Acts only while the AI feature and its switch are both on; otherwise the button keeps
        // its current visibility.
        if (SearchPrefs.isAiAnswerFunctionEnabled() && SearchPrefs.isAiAnswerSwitchOn()) {
            if (inputState == -1) {
                setAiButtonVisible(true)
            } else {
                setAiButtonVisible(false)
            }
        }
    }

    fun updateAutocompleteHint(entity: FinderEntity?) {
        // Completion runs only in autocomplete mode 2; other modes return at once and leave any
        // existing label in place.
        if (SearchPrefs.getKeyboardAutocompleteSwitch() != 2) {
            return
        }
        val context: Context = input.context ?: return
        // A missing entity or an empty target clears any shown completion.
        if (entity == null || TextUtils.isEmpty(entity.getTarget())) {
            clearCompletion()
            return
        }
        var hintStr: CharSequence = ""
        val target = entity.getTarget()
        val queryCompared = query
        val lowerCaseTarget = target.lowercase(Locale.getDefault())
        // Matching ignores case under the default locale. Example: query "ca" with target
        // "Calendar" is a prefix match that shows "lendar — <label>"; target "My Calc" only
        // contains it and shows "— My Calc".
        val lowerCaseQuery = queryCompared!!.lowercase(Locale.getDefault())
        if (lowerCaseTarget.startsWith(lowerCaseQuery)) {
            val str2 = entity.getTarget().substring(lowerCaseQuery.length)
            val contentLabelV2 = str2 + " — " + context.resources.getString(R.string.d_keyboard_type_result_type_label_v2)
            val spannableString = SpannableStringBuilder(contentLabelV2)
            // The grey span runs from the end of the completed remainder to the end, covering the
            // dash and label.
            spannableString.setSpan(
                ForegroundColorSpan(context.getColor(R.color.a_gray_mashi)),
                str2.length,
                contentLabelV2.length,
                33
            )
            hintStr = spannableString
        } else if (lowerCaseTarget.contains(lowerCaseQuery)) {
            hintStr = "— " + entity.getTarget()
        }
        val shouldShowHint =
            !TextUtils.isEmpty(query) && !TextUtils.isEmpty(hintStr.toString())
        suggestionShown = shouldShowHint
        // The label shows only while the keyboard is up, which matches onImeHidden clearing it
        // when the keyboard goes away.
        if (!shouldShowHint || !isImeVisible()) {
            clearCompletion()
            return
        }
        val layoutParams = input.layoutParams
        // The field shrinks to its text width with the cursor hidden and the placeholder blanked
        // while the label shows; clearCompletion undoes all three.
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
        input.layoutParams = layoutParams
        input.isCursorVisible = false
        searchBar.updateHint("", HintManager.isHintEnabled())
        completeTextView.visibility = View.VISIBLE
        completeTextView.text = hintStr
        searchBar.setOnClickListener(ActionClickListener(this, 4))
        // The show event is sent once per distinct query, so redrawing the label for the same
        // query doesn't log again.
        if (!TextUtils.equals(query, lastShownQuery)) {
            val sourceIdStr = SearchAutocompleteShowEvent.sourceId
            val queryStr = query ?: ""
            val suggestions: String = if (selectedEntity != null) selectedEntity!!.getTarget() else ""
            val switchVal = "" + SearchPrefs.getKeyboardAutocompleteSwitch()
            val search = SearchAutocompleteShowEvent("search_autocomplete_show")
            search.putParam("keyboard_jump", "")
            search.putParam("suggestions", suggestions)
            search.putParam("query", queryStr)
            search.putParam("keyboard_autocomplete_switch", switchVal)
            search.updateOnMainThread()
            lastShownQuery = query
        }
        // Marks the hint source as "3" while a completion label is shown.
        setSearchHintSource("3")
    }

    fun loadEmptyQuerySuggestions() {
        // Starts a search with the empty query after cancelling with true; a non-empty query is
        // left alone.
        if (TextUtils.isEmpty(query)) {
            suggestionLoader.cancel(true)
            suggestionLoader.doSearch2(query, null)
        }
    }

    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Gaining focus opens the keyboard unless a guide should show, closes the directed-type
        // popup and queues DeferredTask on the CPU pool; losing focus does nothing.
        if (hasFocus) {
            if (!UiController.shouldShowAnyGuide()) {
                showInputMethod()
            }
            if (searchBar.directedType.isShowing) {
                searchBar.directedType.dismiss()
            }
            val nlpManager = NlpManager.instance
            val supportScope = nlpManager.supportScope
            ThreadPools.cpuExecutor.execute(DeferredTask(supportScope, 2, nlpManager))
        }
    }

    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, count: Int) {
        // One search_rewrite event is logged when an edit makes the text shorter, for example
        // "weather" to "weath". Capture then stays off until the field is emptied, so later
        // deletions aren't logged.
        if (captureEnabled && sequence != null && sequence.length < previousText.length) {
            captureEnabled = false
            val newText = sequence.toString()
            val sourceIdStr = SearchRewriteEvent.sourceId
            val originalQuery = previousText
            val rewritten = SearchRewriteEvent("search_rewrite")
            rewritten.putParam("original_query", originalQuery)
            rewritten.putParam("rewritten_query", newText)
            val globalInstallId1 = InstallationIds.getGlobalInstallId(AppContext.application)
            rewritten.putParam("finder_session_id", globalInstallId1)
            val finderSessionId = InstallationIds.getSearchSessionId(false)
            rewritten.putParam("search_session_id", finderSessionId)
            rewritten.updateOnMainThread()
        }
    }
}
