/*
 * Connects the input bar, suggestion list and attachment strip to AlteFenViewModel. Text edits,
 * clicks and focus changes arrive through the TextWatcher, OnClickListener and FocusListener
 * hooks, and LiveData observers react to pageState, picked files, outputMode and addMenuShown.
 * Nearly every path ends in updateActionButtons, which recomputes send, add, voice and photo
 * visibility from the text, the picked-file count and the config switches. Typing schedules a
 * debounced SearchRunnable on viewModel.inputHandler, and sends go through sendQuery to
 * viewModel.generateAnswers. A history list stored under "ai_answer_sug" feeds a hint that
 * scheduleSuggestHint shows after five seconds and that hideSuggestHint rotates and persists.
 */
package com.mi.ai.search.business.answers

import analytics.AnalyticsTracker
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.ArrayMap
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.bean.SuggestInfo
import androidx.core.content.ContextCompat
import app.permission2.PermissionResultCallback
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import app.permission3.PermissionDialog
import androidx.constraintlayout.widget.ConstraintSet
import model.AnswerStatus
import model.FileType
import prefs.AnswerPrefs
import config.AnswerConfig
import widget.ItemOffsetDecoration
import app.ui.util.UiUtils
import app.adapter.extras.AppHelper
import java.io.File
import java.io.IOException
import android.os.Environment
import java.util.Locale

/**
 * Input bar and suggestion list controller for AI Answers.
 * Handles keyboard, suggestions, mode switching, and file input.
 */
class AlteFenInputController(
    @JvmField
    val activity: AlteFenActivity,
    val lifecycleOwner: AlteFenActivity,
    val rootView: View,
    @JvmField
    val viewModel: AlteFenViewModel,
) : View.OnClickListener, TextWatcher, FileActionListener {

    var isSending = false
    /**
     * Set to true when animateAddMenu starts a slide, and back to false by the container
     * animation's end action.
     */
    var isAnimating = false
    /**
     * Holds the runnable most recently posted by scheduleSuggestHint, which shows the hint view.
     * hideSuggestHint removes it from uiHandler before it runs.
     */
    var hideRunnable: Runnable? = null
    /**
     * Prevents a second hint runnable from being posted while one is pending. Only hideSuggestHint
     * resets it, so every scheduled hint must be followed by a hide before another can be
     * scheduled.
     */
    var hintScheduled = false
    var barsHidden = false

    val dimView: View = rootView.findViewById(R.id.ai_answers_dim)
    val bottomPanel: View = rootView.findViewById(R.id.ai_answer_bottom_view)
    val attachmentList: RecyclerView = rootView.findViewById(R.id.ai_answer_rv_file)
    @JvmField
    val inputBox: EditText = rootView.findViewById(R.id.ai_answer_input)
    val containerLayout: ConstraintLayout = rootView.findViewById(R.id.ai_answer_container)

    init {
        // These two views are looked up but not used afterwards
        val inputGroup: ViewGroup = rootView.findViewById(2131427562)
        val inputInnerGroup: ViewGroup = rootView.findViewById(2131427564)
    }

    @JvmField
    val inputHintView: TextView = rootView.findViewById(2131427554)
    val voiceButton: View = rootView.findViewById(2131427508)
    val photoButton: View = rootView.findViewById(2131427483)
    val sendButton: View = rootView.findViewById(2131427502)
    val answerButton: View = rootView.findViewById(2131427503)
    val addButton: View = rootView.findViewById(2131427465)
    val cameraButton: View = rootView.findViewById(2131427494)
    val fileButton: View = rootView.findViewById(2131427495)
    val galleryButton: View = rootView.findViewById(2131427493)
    val modeSwitchButton: ViewGroup = rootView.findViewById(R.id.ai_answer_mode_btn)
    val modeIcon: ImageView = rootView.findViewById(R.id.iv_ai_answer_mode_icon)
    val modeLabel: TextView = rootView.findViewById(R.id.tv_ai_answer_mode_text)
    val suggestionList: RecyclerView = rootView.findViewById(R.id.ai_answers_suggest_list)
    val suggestionLimit = 20
    val fileLimit = 20
    /**
     * 1048576 is 1024 * 1024, so trackAddFileFail divides by this value to report sizes in MiB.
     */
    val maxFileSize: Long = 1048576L

    // Rotating history shown as the input hint
    var suggestionHistory: MutableList<String>? =
        getProvideResult(AnswerPrefs.store.getString("ai_answer_sug", null))

    /**
     * Main-looper handler that runs only the hint runnables. onDestroy clears it.
     */
    @JvmField
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Both constraint sets are cloned from the root layout and rebuilt on every animateAddMenu
     * call, so edits made to them in between do not survive the next call.
     */
    val shownConstraints = ConstraintSet()
    val hiddenConstraints = ConstraintSet()
    /**
     * Text last accepted by afterTextChanged. Both text callbacks return early when the current
     * text equals it, so setting the same string again does not trigger a new search.
     */
    var lastInput: String = ""

    // Predefined suggestions for different modes
    val homeSuggestions: List<SuggestInfo> = listOf(
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_h1), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_h2), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_h3), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_h4), 2)
    )

    /**
     * Like homeSuggestions, each entry carries the value 2. Suggestions coming from lazyLiveData
     * are wrapped with 1 in the observer below.
     */
    val focusSuggestions: List<SuggestInfo> = listOf(
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_d1), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_d2), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_d3), 2)
    )

    val typingSuggestions: List<SuggestInfo> = listOf(
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_s1), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_d2), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_s3), 2)
    )

    val modeSuggestions: List<SuggestInfo> = listOf(
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_d2), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_search_do), 2),
        SuggestInfo(activity.getString(R.string.ai_answer_suggest_s2), 2)
    )

    /**
     * May be null. Every feature check below treats null as off, casts to AnswerConfig, and passes
     * only when the relevant switch equals 2.
     */
    val aiConfig: AiAnswerConfig? = ServiceRegistry.getService() as AiAnswerConfig?
    lateinit var suggestionsAdapter: SuggestAdapter

    init {
        // Parses the history again from the same stored key. A missing or malformed value leaves
        // it null through getProvideResult.
        if (aiConfig != null && (aiConfig as AnswerConfig).config.hintSugSwitch == 2) {
            suggestionHistory = getProvideResult(AnswerPrefs.store.getString("ai_answer_sug", null))
        }

        inputBox.focusable = View.FOCUSABLE
        inputBox.addTextChangedListener(this)

        // Update send button by mode value
        val pageState = viewModel.pageState
        // Send starts hidden unless the hint switch is on, history exists and pageState.value is
        // not 3. The addFileSwitch branch later in this block sets send again and overrides this.
        if (aiConfig != null && (aiConfig as AnswerConfig).config.hintSugSwitch == 2) {
            if (!suggestionHistory.isNullOrEmpty()) {
                if (pageState.value == 3) {
                    sendButton.visibility = View.GONE
                }
            } else {
                sendButton.visibility = View.GONE
            }
        } else {
            sendButton.visibility = View.GONE
        }

        // Button click listeners
        voiceButton.setOnClickListener(this)
        photoButton.setOnClickListener(this)
        sendButton.setOnClickListener(this)
        answerButton.setOnClickListener(this)
        addButton.setOnClickListener(this)
        // Setting even a null listener makes the panel clickable, so taps on it are consumed and
        // do not fall through to the views underneath.
        bottomPanel.setOnClickListener(null)
        modeSwitchButton.setOnClickListener(this)
        cameraButton.setOnClickListener(this)
        fileButton.setOnClickListener(this)
        galleryButton.setOnClickListener(this)

        // Setup suggestion list
        suggestionsAdapter = SuggestAdapter(activity, this)
        // Orientation 1 is vertical. stackFromEnd anchors the items to the bottom edge of the
        // list.
        val layoutManager = LinearLayoutManager(activity, 1, false)
        layoutManager.stackFromEnd = true
        suggestionList.layoutManager = layoutManager
        suggestionList.adapter = suggestionsAdapter
        suggestionList.addItemDecoration(ItemOffsetDecoration(UiUtils.dpToPx(8)))

        // Plain strings from the view model are wrapped with type 1 before display.
        // showSuggestions also hides the hint, and it fills the list only when inputSuggestSwitch
        // is 2.
        viewModel.lazyLiveData.observe(lifecycleOwner) { list -> showSuggestions(list.map { SuggestInfo(it, 1) }) }
        // Any state change re-evaluates the buttons. Because the text is trimmed first, input of
        // only spaces counts as no text.
        pageState.observe(lifecycleOwner) { _ ->
            updateActionButtons(inputBox.text.toString().trim().length > 0)
        }

        // Setup attachment list (horizontal)
        attachmentList.layoutManager = LinearLayoutManager(activity, 0, false)
        // The strip set up above scrolls horizontally (orientation 0). Its 12 dp and 16 dp spacing
        // values are converted to pixels before the decoration is built.
        val spacingPx = UiUtils.dpToPx(12)
        val verticalPaddingPx = UiUtils.dpToPx(16)
        attachmentList.addItemDecoration(ItemSpacingDecoration(spacingPx, verticalPaddingPx, 0))
        // Passing this controller as the listener routes file-item taps to onFileViewClick and
        // onFileOpen.
        val fileListAdapter = FileListAdapter(activity, this, false)
        attachmentList.adapter = fileListAdapter

        // A null bean or empty list hides the strip. Buttons are refreshed because their rules
        // depend on pickFileManager.getFileCount().
        viewModel.pickFileManager.liveData.observe(lifecycleOwner) { pickFileBean ->
            val files = pickFileBean?.fileList
            fileListAdapter.setList(files)
            attachmentList.visibility = if (files.isNullOrEmpty()) View.GONE else View.VISIBLE
            updateActionButtons(inputBox.text.toString().trim().length > 0)
        }

        // The mode icon and label appear selected only for mode 3. Any other value, including
        // null, clears the selection.
        viewModel.outputMode.observe(lifecycleOwner) { mode ->
            modeIcon.isSelected = mode == 3
            modeLabel.isSelected = mode == 3
        }

        // A true value rotates the add button to 45 degrees. False or null rotates it back to 0.
        // Either way the bars then slide through animateAddMenu.
        viewModel.addMenuShown.observe(lifecycleOwner) { shown ->
            rotateAddButton(if (shown == true) 45f else 0f)
            animateAddMenu()
        }

        // Tap outside the input box to drop its focus
        rootView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN && inputBox.hasFocus()) {
                // Clearing focus here lets the focus listener run its lost-focus handling, as it
                // would after any other focus change.
                inputBox.clearFocus()
            }
            // Returning false leaves the touch unconsumed, so it keeps dispatching normally after
            // focus is dropped.
            false
        }

        // The strip stays hidden until the file observer receives a non-empty list.
        attachmentList.visibility = View.GONE

        // Update buttons visibility
        if (aiConfig != null && (aiConfig as AnswerConfig).config.addFileSwitch == 2) {
            addButton.visibility = View.VISIBLE
            sendButton.visibility = View.GONE
        } else {
            addButton.visibility = View.GONE
            sendButton.visibility = View.VISIBLE
        }

        // The "voice_input" event with action "1" is tracked once, when the button becomes visible
        // at construction. Clicks track action "2".
        if (aiConfig != null && (aiConfig as AnswerConfig).config.voiceInputSwitch == 2) {
            voiceButton.visibility = View.VISIBLE
            val map = HashMap<String, String>()
            map["action"] = "1"
            AnalyticsTracker.track("voice_input", map)
        } else {
            voiceButton.visibility = View.GONE
        }

        if (aiConfig != null && (aiConfig as AnswerConfig).config.photoSwitch == 2) {
            photoButton.visibility = View.VISIBLE
        } else {
            photoButton.visibility = View.GONE
        }

        // Mirrors the send button in right-to-left layouts.
        if (UiUtils.isRtlLayout()) {
            sendButton.rotation = 180f
        }

        inputBox.onFocusChangeListener = FocusListener(this)

        // Schedules the first hint at construction. scheduleSuggestHint still applies its own
        // checks on pageState and text.
        if (aiConfig != null && (aiConfig as AnswerConfig).config.hintSugSwitch == 2) {
            if (!suggestionHistory.isNullOrEmpty()) {
                scheduleSuggestHint()
            }
        }
    }

    /**
     * A "add" mime type marks the strip's add tile, which toggles the menu. Image items open the
     * detail viewer at their position in a copy of the current list. indexOf relies on FileInfo
     * equality and returns -1 if the item is absent. Other file types are ignored.
     */
    override fun onFileViewClick(view: View?, info: FileInfo?) {
        if (info?.mimeType == "add") {
            toggleAddMenu()
        } else if (info != null) {
            val mimeType = info.mimeType
            if (mimeType != null && mimeType.startsWith("image")) {
                val pickFileBean = viewModel.pickFileManager.liveData.value
                if (pickFileBean != null) {
                    val fileList = pickFileBean.fileList
                    if (fileList != null) {
                        val list = fileList.toList()
                        AppHelper.startImageDetailActivity(fileList.indexOf(info), activity, list)
                    }
                }
            }
        }
    }

    /**
     * Outside pageState.value 3, this cancels any pending search and posts a new one 200 ms later.
     * Only the last text typed within 200 ms is searched.
     */
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val viewModel = viewModel
            if (viewModel.pageState.value == 3) {
                updateActionButtons(s.toString().trim().length > 0)
            }
            // TextWatcher calls onTextChanged before afterTextChanged, so onTextChanged compares
            // against the previous text and lastInput must only be updated here. The pageState.value
            // 3 refresh above runs before this check, so it also runs for repeated text.
            if (s.toString() == lastInput) {
                return
            }
            val newText = s.toString()
            updateActionButtons(s.toString().trim().length > 0)
            lastInput = s.toString()
            val state = viewModel.pageState
            if (state.value != 3) {
                val searchCallback = viewModel.callbackHolder
                if (searchCallback != null) {
                    viewModel.inputHandler.removeCallbacks(searchCallback)
                }
                // Always stores the newest text, even when the file check below skips scheduling a
                // search.
                viewModel.pendingQuery = newText
                val empty = TextUtils.isEmpty(newText)
                val fileManager = viewModel.pickFileManager
                // Clearing the text in pageState.value 2, with no files and at least two stacked
                // states, pops back. It then returns before suggestions are cleared or a search is
                // scheduled.
                if (empty) {
                    if (state.value == 2 && fileManager.getFileCount() == 0 && viewModel.stateStack.size > 1) {
                        viewModel.popState()
                        return
                    }
                }
                // postValue delivers on the main thread later, so the old suggestion list is
                // emptied before a new search result can replace it.
                viewModel.lazyLiveData.postValue(emptyList())
                // Searches run only for non-empty text while no file is picked.
                if (fileManager.getFileCount() <= 0 && !TextUtils.isEmpty(newText)) {
                    // The runnable is kept in callbackHolder so the next edit can remove it. For
                    // example, typing "a" then "ab" within 200 ms cancels the "a" search, and only
                    // "ab" is searched.
                    val callback = SearchRunnable(viewModel, newText)
                    viewModel.callbackHolder = callback
                    viewModel.inputHandler.postDelayed(callback, 200L)
                }
            }
        }
    }

    /**
     * Removes the first element equal to info from the picked list in place. A null or absent info
     * leaves the list unchanged but still reaches the re-post below.
     */
    override fun onFileOpen(info: FileInfo?) {
        val fileLiveData = viewModel.pickFileManager.liveData
        val pickFileBean = fileLiveData.value
        if (pickFileBean != null) {
            val fileList = pickFileBean.fileList
            if (fileList != null) {
                (fileList as MutableCollection<FileInfo?>).remove(info)
            }
        }
        // Re-posts the same bean, because mutating the list in place does not notify observers.
        // This re-runs the strip update and the button rules.
        fileLiveData.postValue(fileLiveData.value)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Builds the constraint sets for the add menu and slides the bars by the container height.
     */
    fun animateAddMenu() {
        // Requires rootView to be a ConstraintLayout. Side 3 is TOP, side 4 is BOTTOM, and 0 is
        // the parent id in the connects below.
        val root = rootView as ConstraintLayout
        val shown = shownConstraints
        shown.clone(root)
        val hidden = hiddenConstraints
        hidden.clone(root)
        // Shown set: the bottom panel's bottom is pinned to the parent's bottom, and the
        // container's top hangs below the bottom panel's bottom.
        shown.clear(R.id.ai_answer_bottom_view, 4)
        shown.connect(R.id.ai_answer_bottom_view, 4, 0, 4)
        shown.clear(R.id.ai_answer_container, 3)
        shown.clear(R.id.ai_answer_container, 4)
        shown.connect(R.id.ai_answer_container, 3, R.id.ai_answer_bottom_view, 4)
        // Hidden set: the container's bottom is pinned to the parent's bottom, and the bottom
        // panel's bottom sits on top of the container.
        hidden.clear(R.id.ai_answer_container, 3)
        hidden.connect(R.id.ai_answer_container, 4, 0, 4)
        hidden.clear(R.id.ai_answer_bottom_view, 4)
        hidden.connect(R.id.ai_answer_bottom_view, 4, R.id.ai_answer_container, 3)
        // A call during a running 300 ms slide restarts the slide towards the new target. The
        // container's end action clears the flag.
        run {
            isAnimating = true
            val container: View = containerLayout
            // translationY is absolute, not cumulative. With a 240 px container, the three views
            // settle at -240 when addMenuShown is true or null, and at +240 only when it is false.
            var offset = container.height.toFloat()
            if (viewModel.addMenuShown.value != false) {
                offset = -offset
            }
            // All three views share the 300 ms duration so they move as one block. Only the
            // container's animation resets isAnimating.
            suggestionList.animate().translationY(offset).setDuration(300L).start()
            bottomPanel.animate().translationY(offset).setDuration(300L).start()
            container.animate().translationY(offset).setDuration(300L)
                .withEndAction { isAnimating = false }.start()
        }
    }

    /**
     * Applies the focus state of the input box: keyboard, analytics and hint.
     */
    @JvmName("setSearchFocused")
    fun updateInputFocus(focused: Boolean) {
        val activity = activity
        val inputBox = inputBox
        val viewModel = viewModel
        if (focused) {
            inputBox.requestFocus()
            // Hands the input box to the handler from UiUtils.getMainHandler as message 0, with
            // the box as the message object.
            Message.obtain(UiUtils.getMainHandler(activity), 0, inputBox).sendToTarget()
            // Activation is tracked with from "1" in pageState.value 1 and "2" in 3. Other states
            // are not tracked.
            if (viewModel.pageState.value != 1) {
                if (viewModel.pageState.value == 3) {
                    val map = HashMap<String, String>()
                    map["from"] = 2.toString()
                    AnalyticsTracker.track("search_box_activated", map)
                }
            } else {
                val map = HashMap<String, String>()
                map["from"] = 1.toString()
                AnalyticsTracker.track("search_box_activated", map)
            }
            // When text is already present, the hint is hidden, which also rotates the stored
            // history once.
            if (inputBox.text.length > 0) {
                hideSuggestHint()
            }
            // focusEvent receives 5 when focus is gained and 6 when it is lost.
            viewModel.focusEvent.setValue(5)
        } else {
            val aiConfig = aiConfig
            // Losing focus schedules the hint only when the switch is on, pageState.value is 1,
            // history exists and the box is empty. Every other case hides it.
            if (aiConfig != null && (aiConfig as AnswerConfig).config.hintSugSwitch == 2) {
                if (viewModel.pageState.value == 1) {
                    if (!suggestionHistory.isNullOrEmpty()) {
                        if (inputBox.text.length == 0) {
                            scheduleSuggestHint()
                        } else {
                            hideSuggestHint()
                        }
                    } else {
                        hideSuggestHint()
                    }
                } else {
                    hideSuggestHint()
                }
            } else {
                hideSuggestHint()
            }
            inputBox.clearFocus()
            UiUtils.hideSoftInput(activity, inputBox.windowToken)
            viewModel.focusEvent.setValue(6)
            // The hint view is reduced to one line only when the box is empty and no file is
            // picked.
            if (inputBox.text.length > 0 || viewModel.pickFileManager.getFileCount() > 0) {
                return
            }
            inputHintView.maxLines = 1
        }
    }

    /**
     * Updates send, add, voice and photo buttons from the input and picked files.
     */
    fun updateActionButtons(hasText: Boolean) {
        // Recomputes every button on each call instead of tracking deltas, so calling it extra
        // times is harmless. Send follows the history rule or the text and file rule, add follows
        // the file count and type, voice follows empty input and answer status, and photo follows
        // the file count.
        val sendButton = sendButton
        val viewModel = viewModel
        val aiConfig = aiConfig
        run {
            // With the hint switch on and history present, send stays visible even with empty
            // input in any pageState.value other than 3 without files. An empty send then uses a
            // history entry.
            if (aiConfig != null && (aiConfig as AnswerConfig).config.hintSugSwitch == 2) {
                if (!suggestionHistory.isNullOrEmpty()) {
                    if (viewModel.pageState.value != 3 && viewModel.pickFileManager.getFileCount() == 0) {
                        sendButton.visibility = View.VISIBLE
                        return@run
                    }
                }
            }
            // Without the history exception, send is shown when there is text or at least one
            // file. For example, no text and two files shows send.
            if (!hasText && viewModel.pickFileManager.getFileCount() <= 0) {
                sendButton.visibility = View.GONE
            } else {
                sendButton.visibility = View.VISIBLE
            }
        }

        val pendingFileCount = viewModel.pickFileManager.getFileCount()
        val fileManager = viewModel.pickFileManager
        var waitingStatus: AnswerStatus? = null
        val addButton = addButton
        // Add button: with zero files and the switch at 2 it shows. With exactly 10 files it
        // hides. With 1 to 9 files, or more than 10, and the switch at 2, it shows only when the
        // picked type is IMAGE. In every other case it hides.
        if (pendingFileCount == 0 && aiConfig != null && (aiConfig as AnswerConfig).config.addFileSwitch == 2) {
            addButton.visibility = View.VISIBLE
        } else if (fileManager.getFileCount() == 10) {
            addButton.visibility = View.GONE
        } else if (fileManager.getFileCount() != 0 && aiConfig != null && (aiConfig as AnswerConfig).config.addFileSwitch == 2) {
            val pickedFileData = fileManager.liveData.value
            if (pickedFileData?.fileType == FileType.IMAGE) {
                addButton.visibility = View.VISIBLE
            } else {
                addButton.visibility = View.GONE
            }
        } else {
            addButton.visibility = View.GONE
        }

        // Voice button shows on empty input while no answer is typing or waiting
        val voiceButton = voiceButton
        run {
            // With empty input and no files, voice shows only if the current answer is neither
            // TYPING nor WAITING. A null result counts as neither, so voice shows. Text without
            // files falls through and hides voice.
            if (!hasText && fileManager.getFileCount() == 0) {
                val status = viewModel.currentResult?.value?.status
                if (status != AnswerStatus.TYPING) {
                    val result = viewModel.currentResult?.value
                    if (result != null) {
                        waitingStatus = result.status
                    }
                    if (waitingStatus != AnswerStatus.WAITING && aiConfig != null &&
                        (aiConfig as AnswerConfig).config.voiceInputSwitch == 2
                    ) {
                        voiceButton.visibility = View.VISIBLE
                        return@run
                    }
                }
            }
            // With any picked file, voice shows whenever its switch is 2, whatever the text.
            if (fileManager.getFileCount() != 0 && aiConfig != null && (aiConfig as AnswerConfig).config.voiceInputSwitch == 2) {
                voiceButton.visibility = View.VISIBLE
            } else {
                voiceButton.visibility = View.GONE
            }
        }

        val photoButton = photoButton
        // Photo shows only with zero picked files and the switch at 2.
        if (fileManager.getFileCount() == 0 && aiConfig != null && (aiConfig as AnswerConfig).config.photoSwitch == 2) {
            photoButton.visibility = View.VISIBLE
        } else {
            photoButton.visibility = View.GONE
        }
    }

    /**
     * Moves between home and search state as the input gains or loses focus.
     */
    fun syncPageState(focused: Boolean) {
        val inputBox = inputBox
        val viewModel = viewModel
        // Gaining focus in pageState.value 1 pushes state 2. Losing focus with an empty box in
        // state 2 pops it. Other combinations leave the state stack unchanged.
        if (focused) {
            if (viewModel.pageState.value == 1) {
                viewModel.pushState(2)
                Message.obtain(UiUtils.getMainHandler(activity), 0, inputBox).sendToTarget()
            }
        } else {
            if (inputBox.text.length == 0) {
                if (viewModel.pageState.value == 2) {
                    viewModel.popState()
                }
            }
        }
        // Always passes false, so until the next text or state event send follows only the file
        // count and the history rule.
        updateActionButtons(false)
    }

    @JvmName("requestVoiceInput")
    fun startVoiceInput() {
        val activity = activity
        // A result of 0 is PERMISSION_GRANTED. Without the grant, the rationale case asks the
        // system again, and otherwise a guide dialog is shown. A denial in the request callback
        // does nothing. activity.permissionHelper must be non-null here.
        if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") == 0) {
            launchSpeechRecognizer()
        } else {
            val permissionDelegate = activity.permissionHelper!!
            if (permissionDelegate.shouldShowRationale("android.permission.RECORD_AUDIO")) {
                permissionDelegate.requestPermissions(
                    arrayOf("android.permission.RECORD_AUDIO"),
                    PermissionResultCallback(Runnable { launchSpeechRecognizer() }, Runnable {})
                )
            } else {
                PermissionGuideDialog(activity, android.R.style.Theme_Dialog).show()
            }
        }
    }

    /**
     * Callers pass type 1 for a typed send, 6 for a history send, 3 for a suggestion tap, and 5
     * for a suggestion tap with files. Nothing is sent for empty text without files.
     */
    fun sendQuery(type: Int, mode: Int, text: String, fromSuggestion: Boolean) {
        val viewModel = viewModel
        if (viewModel.pickFileManager.getFileCount() > 0 || text.length > 0) {
            // Text over 2048 characters only shows a toast and returns, without calling
            // generateAnswers or tracking. 2048 is both the plural quantity and the format
            // argument.
            if (text.length > 2048) {
                val context: Context = activity
                val quantityString = context.resources.getQuantityString(2131820561, 2048, 2048)
                Toast.makeText(context.applicationContext, quantityString, Toast.LENGTH_SHORT).show()
                return
            }
            viewModel.generateAnswers(type, mode, text)
            val map = LinkedHashMap<String, Any>()
            map["action"] = 2
            // "from" is 1 unless pageState.value is 3, in which case it is 2. The event is tracked
            // after generateAnswers is called.
            if (viewModel.pageState.value != 3) {
                map["from"] = 1
            } else {
                map["from"] = 2
            }
            AnalyticsTracker.trackAny("ai_inputbox_send", map)
        }
    }

    /**
     * Truncates toward zero. For example, 3 dp at density 2.75 gives 8.25, which becomes 8 px.
     */
    fun dpToPx(dp: Int): Int {
        return (dp * activity.resources.displayMetrics.density).toInt()
    }

    /**
     * Reads the display name and size of a content uri, or ("", 0) when unavailable.
     */
    /** Drops the pending hint runnables when the screen goes away. */
    fun onDestroy() {
        // Passing null removes every pending post on uiHandler. hintScheduled is not reset here.
        uiHandler.removeCallbacksAndMessages(null)
    }

    /**
     * "_display_name" and "_size" are the standard openable-column names. A missing column yields
     * "" or 0. Any exception is printed and yields ("", 0), and the finally block closes the
     * cursor on every path, including the early return.
     */
    fun queryFileInfo(uri: Uri): Pair<String, Long> {
        var cursor: Cursor? = null
        try {
            cursor = activity.contentResolver.query(uri, null, null, null, null)
            if (cursor == null) {
                return Pair("", 0L)
            }
            cursor.moveToFirst()
            val nameIndex = cursor.getColumnIndex("_display_name")
            val sizeIndex = cursor.getColumnIndex("_size")
            val name = if (nameIndex >= 0) cursor.getString(nameIndex) else ""
            val size = if (sizeIndex >= 0) cursor.getLong(sizeIndex) else 0L
            return Pair(name, size)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return Pair("", 0L)
    }

    /**
     * Rotates the hint history, hides the hint view and restores the input hint.
     */
    fun hideSuggestHint() {
        // Each call with a non-empty history moves the first entry to the end and persists the
        // list. For example, ["a","b","c"] becomes ["b","c","a"]. Callers such as onTextChanged
        // and showSuggestions therefore rotate the history as a side effect.
        val list = suggestionHistory
        if (!list.isNullOrEmpty()) {
            val first = list?.removeAt(0)
            if (first != null) {
                list?.add(first)
            }
            // Persist the rotated history for subsequent launches
            val updatedSuggestions = Gson().toJson(list)
            AnswerPrefs.store.putString("ai_answer_sug", updatedSuggestions)
        }
        // Resetting the flag and removing the pending runnable lets the next scheduleSuggestHint
        // post a fresh one. The translation reset puts the hint view back at its resting position.
        hintScheduled = false
        val hintView: View = inputHintView
        hintView.translationY = 0f
        hideRunnable?.let {
            uiHandler.removeCallbacks(it)
        }
        hintView.visibility = View.GONE
        val context: Context = activity
        // The restored input hint depends only on whether pageState.value is 3.
        if (viewModel.pageState.value != 3) {
            inputBox.hint = context.getString(2131951712)
        } else {
            inputBox.hint = context.getString(2131951711)
        }
    }

    @JvmName("fillSuggestion")
    fun onSuggestionFill(item: SuggestInfo) {
        val viewModel = viewModel
        if (viewModel.pickFileManager.getFileCount() > 0) {
            val sug = item.sug
            val mode = viewModel.outputMode.value!!
            viewModel.generateAnswers(5, mode, sug)
            suggestionList.visibility = View.GONE
        } else {
            val sug = item.sug
            val inputBox = inputBox
            inputBox.setText(sug)
            inputBox.setSelection(item.sug.length)
        }
        AnalyticsTracker.trackParam("ai_input_associated", "action", "2")
    }

    @JvmName("onSuggestionSelected")
    fun onSuggestionClick(item: SuggestInfo) {
        val viewModel = viewModel
        if (viewModel.pickFileManager.getFileCount() > 0) {
            val sug = item.sug
            val mode = viewModel.outputMode.value!!
            viewModel.generateAnswers(5, mode, sug)
            suggestionList.visibility = View.GONE
            if (viewModel.pickFileManager.liveData.value?.fileType == FileType.IMAGE) {
                val text = item.sug
                val map = HashMap<String, String>()
                map["text"] = text
                map["type"] = "1"
                AnalyticsTracker.track("multi_input_guide_click", map)
            } else if (viewModel.pickFileManager.liveData.value?.fileType == FileType.AUDIO) {
                val text = item.sug
                val map = HashMap<String, String>()
                map["text"] = text
                map["type"] = "2"
                AnalyticsTracker.track("multi_input_guide_click", map)
            } else if (viewModel.pickFileManager.liveData.value?.fileType == FileType.VIDEO) {
                val text = item.sug
                val map = HashMap<String, String>()
                map["text"] = text
                map["type"] = "3"
                AnalyticsTracker.track("multi_input_guide_click", map)
            } else if (viewModel.pickFileManager.liveData.value?.fileType == FileType.PDF) {
                val text = item.sug
                val map = HashMap<String, String>()
                map["text"] = text
                map["type"] = "4"
                AnalyticsTracker.track("multi_input_guide_click", map)
            } else if (viewModel.pickFileManager.liveData.value?.fileType == FileType.TEXT) {
                val text = item.sug
                val map = HashMap<String, String>()
                map["text"] = text
                map["type"] = "5"
                AnalyticsTracker.track("multi_input_guide_click", map)
            }
        } else {
            val sug = item.sug
            val mode = viewModel.outputMode.value!!
            viewModel.generateAnswers(3, mode, sug)
        }
        AnalyticsTracker.trackParam("ai_input_associated", "action", "2")
    }

    /**
     * "from" is "1" for any state other than 3, including null. onClick passes type "1" for add,
     * "2" for mode, "3" for voice and "4" for send.
     */
    fun trackBoxClick(type: String) {
        val state = viewModel.pageState.value
        val from = if (state == null || state != 3) "1" else "2"
        val map = HashMap<String, String>()
        map["type"] = type
        map["from"] = from
        AnalyticsTracker.track("search_box_content_click", map)
    }

    /**
     * The clicked view is matched by identity against each button, in order. Views that match none
     * of them do nothing.
     */
    override fun onClick(view: View) {
        val isAnswer = view == answerButton
        val viewModel = viewModel
        if (isAnswer) {
            viewModel.answerClicked = true
            viewModel.showAnswer(true)
            val params = ArrayMap<String, String?>(0)
            params.put("type", "1")
            params.put("output_channel", viewModel.outputChannel)
            params.put("from", viewModel.fromSource)
            val aiConfig = aiConfig
            // When aiConfig is null, null.toString() produces the text "null" for both strategy
            // fields, while gemini_config receives an actual null value.
            params.put(
                "text_strategy",
                (if (aiConfig != null) (aiConfig as AnswerConfig).config.textStrategy else null).toString()
            )
            params.put(
                "multimodal_strategy",
                (if (aiConfig != null) (aiConfig as AnswerConfig).config.multimodalStrategy else null).toString()
            )
            params.put(
                "gemini_config",
                if (aiConfig != null) (aiConfig as AnswerConfig).config.geminiConfig.toString() else null
            )
            AnalyticsTracker.track("ai_answer_click", params)
        } else {
            val isSend = view == sendButton
            val activity = activity
            val inputBox = inputBox
            if (isSend) {
                // A disabled send button ignores the click entirely, including the tracking and
                // the focus changes below.
                if (view.isEnabled) {
                    updateActionButtons(true)
                    val text = inputBox.text.toString().trim()
                    trackBoxClick("4")
                    run {
                        // Both the trimmed and the raw text must be empty. Input of only spaces
                        // fails the raw check, falls through, and sends nothing because its
                        // trimmed length is 0 and no file is picked.
                        if (text.length == 0 && inputBox.text.toString().length == 0 &&
                            viewModel.pickFileManager.getFileCount() == 0
                        ) {
                            if (viewModel.pageState.value != 3) {
                                // Empty input sends the history entry at index 0
                                val list = suggestionHistory
                                // Sends the first history entry, trimmed. Without history this is
                                // "", which sendQuery drops when no file is picked.
                                val hintText = list
                                    ?.getOrNull(0)
                                    ?.trim()
                                    ?: ""
                                sendQuery(6, 1, hintText, false)
                                return@run
                            }
                        }
                        if (text.length > 0 || viewModel.pickFileManager.getFileCount() != 0) {
                            val mode = viewModel.outputMode.value!!
                            sendQuery(1, mode, text, false)
                        }
                    }
                    // Runs after every enabled send click, even when nothing was sent: the output
                    // mode is forced to 3, the add menu closes and the keyboard hides.
                    viewModel.outputMode.setValue(3)
                    viewModel.addMenuShown.setValue(false)
                    inputBox.clearFocus()
                    UiUtils.hideSoftInput(activity, inputBox.windowToken)
                }
            } else if (view == addButton) {
                UiUtils.hideSoftInput(activity, inputBox.windowToken)
                toggleAddMenu()
                AnalyticsTracker.track("ai_answer_add_click", HashMap<String, String>())
                trackBoxClick("1")
            } else if (view == voiceButton) {
                val map = HashMap<String, String>()
                map["action"] = "2"
                AnalyticsTracker.track("voice_input", map)
                trackBoxClick("3")
                startVoiceInput()
            } else if (view == modeSwitchButton) {
                trackBoxClick("2")
                val outputMode = viewModel.outputMode
                // Mode 3 switches to 1 and mode 1 switches to 3. Mode 2 only shows a toast and
                // stays unchanged. Null matches no branch.
                if (outputMode.value != 3) {
                    if (outputMode.value != 1) {
                        if (outputMode.value == 2) {
                            Toast.makeText(activity, 2131951706, Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        outputMode.setValue(3)
                    }
                } else {
                    outputMode.setValue(1)
                }
            } else if (view == cameraButton) {
                // permissionHelper is dereferenced before the permission check, so it must be
                // non-null even when the camera is already granted. A denial closes the add menu.
                val permissionDelegate = activity.permissionHelper!!
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    takePhoto()
                } else if (permissionDelegate.shouldShowRationale("android.permission.CAMERA")) {
                    permissionDelegate.requestPermissions(
                        arrayOf("android.permission.CAMERA"),
                        PermissionResultCallback(Runnable { takePhoto() }, Runnable { viewModel.addMenuShown.setValue(false) })
                    )
                } else {
                    viewModel.addMenuShown.setValue(false)
                    val message = activity.resources.getString(2131952499)
                    PermissionDialog(activity, message).show()
                }
            } else if (view == galleryButton) {
                viewModel.addMenuShown.setValue(false)
                val pickFileBean = viewModel.pickFileManager.liveData.value
                // Upper bound for the picker: 10 minus the files already picked. For example, 3
                // picked gives 7. A missing bean or list allows 10. Results return under request
                // code 2 from a fixed gallery app package.
                var remaining = 10
                if (pickFileBean != null) {
                    val fileList = pickFileBean.fileList
                    if (fileList != null) {
                        remaining = 10 - fileList.size
                    }
                }
                val intent = Intent("android.intent.action.PICK")
                intent.type = "image/*"
                intent.putExtra("pick-upper-bound", remaining)
                intent.putExtra("android.intent.extra.ALLOW_MULTIPLE", true)
                intent.setPackage("com.miui.gallery")
                activity.startActivityIfNeeded(intent, 2)
                AnalyticsTracker.trackParam("ai_answer_add_file_click", "type", "2")
            } else if (view == fileButton) {
                try {
                    viewModel.addMenuShown.setValue(false)
                    val intent = Intent("android.intent.action.PICK")
                    intent.type = "all/*"
                    intent.setPackage("com.mi.android.globalFileexplorer")
                    activity.startActivityIfNeeded(intent, 3)
                } catch (e: Exception) {
                    UiUtils.logErrorWithException("AiAnswerMenuPopupWindow", "start file picker failed", e)
                    val intent = Intent("android.intent.action.GET_CONTENT")
                    intent.type = "*/*"
                    activity.startActivityIfNeeded(intent, 3)
                }
                AnalyticsTracker.trackParam("ai_answer_add_file_click", "type", "3")
            } else if (view == photoButton) {
                // Same permission flow as the camera button, with a different message. Here a
                // denial leaves the add menu state untouched, while takePhoto still closes it when
                // it runs.
                val onGranted = Runnable { takePhoto() }
                val permissionDelegate = activity.permissionHelper!!
                if (ContextCompat.checkSelfPermission(activity, "android.permission.CAMERA") == 0) {
                    onGranted.run()
                } else if (permissionDelegate.shouldShowRationale("android.permission.CAMERA")) {
                    permissionDelegate.requestPermissions(arrayOf("android.permission.CAMERA"), PermissionResultCallback(onGranted, Runnable {}))
                } else {
                    val message = activity.resources.getString(2131952505)
                    PermissionDialog(activity, message).show()
                }
            }
        }
    }

    /**
     * Compares against the previous text, because lastInput is updated later in afterTextChanged.
     * Each changed keystroke with non-empty text calls hideSuggestHint, so the stored history
     * rotates once per keystroke while the hint switch is on.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (s.toString() == lastInput) {
            return
        }
        val aiConfig = aiConfig
        if (aiConfig != null && (aiConfig as AnswerConfig).config.hintSugSwitch == 2) {
            if (!suggestionHistory.isNullOrEmpty()) {
                if (s != null && s.length != 0) {
                    hideSuggestHint()
                } else {
                    scheduleSuggestHint()
                }
            } else {
                hideSuggestHint()
            }
        } else {
            hideSuggestHint()
        }

        if (s != null) {
            val length = s.length
            val view: View = suggestionList
            val viewModel = viewModel
            // With text and picked files, suggestions hide. With empty text and files in
            // pageState.value 2, they show again.
            if (length == 0 || viewModel.pickFileManager.getFileCount() <= 0) {
                if (s.length == 0 && viewModel.pickFileManager.getFileCount() > 0) {
                    if (viewModel.pageState.value == 2) {
                        view.visibility = View.VISIBLE
                    }
                }
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * Targeting 45 always animates from 0. Any other target animates from 45, so repeating the
     * same call snaps the button back to the start angle before animating.
     */
    fun rotateAddButton(degrees: Float) {
        val addButton = addButton
        if (degrees == 45.0f) {
            val animator = ObjectAnimator.ofFloat(addButton, "rotation", 0.0f, degrees)
            animator.duration = 200L
            animator.start()
        } else {
            val animator = ObjectAnimator.ofFloat(addButton, "rotation", 45.0f, degrees)
            animator.duration = 200L
            animator.start()
        }
    }

    /**
     * Hides the hint whatever the switch says. When inputSuggestSwitch is not 2, the list is
     * neither filled nor shown, and its visibility stays as it was.
     */
    fun showSuggestions(list: List<SuggestInfo>) {
        hideSuggestHint()
        val aiConfig = aiConfig
        if (aiConfig != null && (aiConfig as AnswerConfig).config.inputSuggestSwitch == 2) {
            suggestionsAdapter.setList(list)
            val view: View = suggestionList
            if (viewModel.pageState.value != 3) {
                view.visibility = View.VISIBLE
            } else {
                view.visibility = View.GONE
            }
        }
    }

    /**
     * A null value becomes false, not true. The first toggle before any value is set therefore
     * closes the menu rather than opening it.
     */
    fun toggleAddMenu() {
        val viewModel = viewModel
        val addMenuShown = viewModel.addMenuShown
        val shown: Boolean = if (addMenuShown.value != null) {
            !viewModel.addMenuShown.value!!
        } else {
            false
        }
        addMenuShown.setValue(shown)
    }

    /**
     * The temporary JPEG is exposed through a FileProvider whose authority is the package name
     * plus a fixed suffix. That authority must match a provider declared for the app.
     */
    fun takePhoto() {
        val viewModel = viewModel
        viewModel.addMenuShown.setValue(false)
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        val fileManager = viewModel.pickFileManager
        val activity = activity
        val photoUri: Uri? = try {
            FileProvider.getUriForFile(
                activity,
                activity.packageName + ".aisearch.takePhoto.fileprovider",
                File.createTempFile("photo", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES))
            )
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
        // The uri is kept on pickFileManager because the camera writes to it and is not required
        // to return it. When file creation fails, nothing is launched or tracked.
        if (photoUri != null) {
            fileManager.photoUri = photoUri
            intent.putExtra("output", photoUri)
            activity.startActivityIfNeeded(intent, 1)
            AnalyticsTracker.trackParam("ai_answer_add_file_click", "type", "1")
        }
    }

    /**
     * Schedules the history hint on an empty home input or an empty search input without files.
     */
    fun scheduleSuggestHint() {
        val length = inputBox.text.length
        val viewModel = viewModel
        // Continues when the input is empty in pageState.value 1, or in pageState.value 2 with
        // pickFileManager.getFileCount() at 0. In state 2 the text length is not checked.
        if (length != 0 || viewModel.pageState.value != 1) {
            if (viewModel.pageState.value != 2 || viewModel.pickFileManager.getFileCount() != 0) {
                hideSuggestHint()
                return
            }
        }
        // Only one hint can be pending. After 5 seconds it shows the current first history entry.
        // Because hideSuggestHint rotates the list, history ["x","y"] shows "x" first and "y"
        // after one hide.
        if (!hintScheduled) {
            hintScheduled = true
            val runnable = Runnable {
                inputHintView.text = suggestionHistory?.firstOrNull()
                inputHintView.visibility = View.VISIBLE
            }
            hideRunnable = runnable
            uiHandler.postDelayed(runnable, 5000L)
        }
    }

    /**
     * The extras use the standard speech-recognizer keys: a free-form language model with partial
     * results. Results come back under request code 4.
     */
    fun launchSpeechRecognizer() {
        val intent = Intent("android.speech.action.RECOGNIZE_SPEECH")
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form")
        intent.putExtra("android.speech.extra.PARTIAL_RESULTS", true)
        activity.startActivityForResult(intent, 4)
    }

    /**
     * The type is the lowercased enum name; for example, PDF becomes "pdf". The size is in MiB
     * with two decimals in the default locale. For example, 1572864 bytes becomes "1.50", and a
     * locale with comma decimals gives "1,50".
     */
    fun trackAddFileFail(fileType: FileType, fileSize: Long) {
        val params = ArrayMap<String, String>(0)
        val type = fileType.name.lowercase()
        params.put("type", type)
        params.put("file_size", String.format(Locale.getDefault(), "%.2f", fileSize.toDouble() / maxFileSize))
        AnalyticsTracker.track("ai_answer_add_file_fail", params)
    }

    companion object {
        @JvmStatic
        fun getProvideResult(s: String?): MutableList<String>? {
            return try {
                val listType = object : TypeToken<MutableList<String>>() {}.type
                Gson().fromJson<MutableList<String>>(s, listType)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
