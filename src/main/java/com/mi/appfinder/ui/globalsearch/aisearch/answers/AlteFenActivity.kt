/*
 * Builds the answers screen in onCreate by wiring a decor-view container to the AlteFenPresenter
 * view model (observers, list helper, listener, back navigator), then creates an AlteFenPresenter2
 * that drives the input area. Intent actions only pick a DeferredAction code and send widget or
 * guide analytics. onResume posts the chosen action 200 ms later on the shared main handler, or
 * code 0 when none is set. Activity results go through AlteFenPresenter2 and its view model, so
 * they are ignored until onCreate has created it. onResume and onStop pause and resume the
 * SessionTimer only while the page state is 3.
 */
package com.mi.appfinder.ui.globalsearch.aisearch.answers

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.D_2
import androidx.lifecycle.LifecycleOwner

import analytics.Analytics
import com.mi.appfinder.ui.globalsearch.aisearch.answers.bean.FileInfo
import com.mi.appfinder.ui.globalsearch.aisearch.answers.bean.PickFileBean
import com.mi.appfinder.ui.globalsearch.aisearch.answers.bean.PickFileType
import logging.SearchLogger
import panel.ObserverWrapper
import panel.SearchPanelController
import params.AnalyticsParams
import permission.AndroidPermissionDelegate
import permissionhost.PermissionDelegateOwner
import runtime.GlobalRuntime
import settings.MultiInputSettings
import stats.SearchSession
import stats.SessionTimer
import statusbar.StatusBarStyler
import toast.ToastCompat
import utils.AppUtils
import utils.KeyboardCallback
import viewmodel.LazyViewModelHolder
import windowutil.WindowUtils

import java.util.ArrayList

/**
 * Hosts the AI answers page. It puts an AlteFenContainer at index 0 of the decor view, feeds
 * camera, picker and voice results into the view model, and holds launch-action work until
 * onResume.
 */
class AlteFenActivity : miuix.appcompat.app.q_2(), PermissionDelegateOwner {
    /**
     * Inflated in onCreate; members that may run earlier or from another path check isInitialized
     * before touching it.
     */
    private lateinit var answersContainer: AlteFenContainer
    /**
     * Assigned near the end of onCreate; onActivityResult and onBackPressed skip all controller
     * work while it is null.
     */
    private var inputController: AlteFenPresenter2? = null
    private var isWidgetLaunch = false
    private var mode: Int = 1
    /**
     * Runnable chosen by the launch action. onResume posts it and then clears it, so only the
     * first resume after a launch runs that action and later resumes get DeferredAction code 0.
     */
    private var pendingAction: Runnable? = null
    private var permissionDelegate: AndroidPermissionDelegate? = null
    /**
     * Multi-window flag recorded at the end of onCreate and compared against the current flag in
     * onConfigurationChanged.
     */
    private var wasInMultiWindow = false
    private var widgetName: String? = ""
    /**
     * True only while onCreate handles the guide action. It suppresses the generic home-show event
     * and is reset before onCreate returns.
     */
    private var fromGuide = false
    /**
     * Holder behind the viewModel property, built with three ActivityFactory instances bound to
     * this activity.
     */
    private val viewModelLazy: LazyViewModelHolder<AlteFenPresenter> = LazyViewModelHolder(
        AlteFenPresenter::class,
        ActivityFactory(this, 1),
        ActivityFactory(this, 0),
        ActivityFactory(this, 2)
    )

    /**
     * The unchecked cast throws if this is called before onCreate assigns the delegate.
     */
    override fun getPermissionDelegate(): AndroidPermissionDelegate {
        return permissionDelegate as AndroidPermissionDelegate
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored entirely, as are results that arrive before the
        // input controller exists.
        if (inputController == null || resultCode != RESULT_OK) {
            return
        }
        val controller = inputController!!
        val viewModel = controller.viewModel
        when (requestCode) {
            // Request 1 adds only the picker's captureUri; the result intent is not read here.
            1 -> {
                viewModel.filePicker.addImage(viewModel.filePicker.captureUri)
                // Image additions are reported with type 1, the same code the multi-pick branch
                // uses.
                val trackParam = AnalyticsParams(0)
                trackParam.put("type", "1")
                trackParam.put(
                    "multi_input_guide_switch",
                    MultiInputSettings.getGuideSwitch().toString()
                )
                Analytics.trackEvent("ai_answer_add_file_success", trackParam)
            }

            2 -> {
                // Request 2 prefers the multi-item clipData; the single data URI is added only
                // when clipData is absent.
                val clipData = data?.clipData
                if (clipData != null) {
                    if (clipData.itemCount > 0) {
                        val filePicker = viewModel.filePicker
                        val pickedFiles = filePicker.pickedFiles as D_2<PickFileBean>
                        // Items are appended to the current picked bean if one exists, otherwise
                        // to a fresh IMAGE bean, so earlier picks are kept. An item whose MIME
                        // type cannot be resolved is skipped without notice.
                        val fileBean = pickedFiles.value ?: PickFileBean(
                            ArrayList(),
                            PickFileType.IMAGE
                        )
                        for (i in 0 until clipData.itemCount) {
                            val uri = clipData.getItemAt(i).uri
                            val fileType = filePicker.getMimeType(uri)
                            if (fileType != null) {
                                fileBean.fileList.add(
                                    FileInfo(
                                        uri,
                                        fileType,
                                        null
                                    )
                                )
                            }
                        }
                        // The bean is passed to l only when the clip has at least one item.
                        pickedFiles.l(fileBean)
                    }
                } else if (data?.data != null) {
                    // 多选失败，做单选执行
                    viewModel.filePicker.addImage(data.data!!)
                }

                // This success event fires for every OK result of request 2, even when no item was
                // actually added.
                val trackParam = AnalyticsParams(0)
                trackParam.put("type", "1")
                trackParam.put(
                    "multi_input_guide_switch",
                    MultiInputSettings.getGuideSwitch().toString()
                )
                Analytics.trackEvent("ai_answer_add_file_success", trackParam)
            }

            3 -> {
                // Request 3 handles a single document. Any early return below skips both the add
                // and the analytics event.
                if (data == null) return
                val selectedUri = data.data
                if (selectedUri != null) {
                    val fileType = viewModel.filePicker.getMimeType(selectedUri) ?: return
                    val context = controller.context
                    // The first matching substring wins. For example, video/mp4 gives VIDEO,
                    // text/plain gives TEXT and application/pdf gives PDF, while image/png falls
                    // to the else branch, shows a toast and returns.
                    val detectedPickFileType: PickFileType = when {
                        fileType.contains("video") -> PickFileType.VIDEO
                        fileType.contains("audio") -> PickFileType.AUDIO
                        fileType.contains("text") -> PickFileType.TEXT
                        fileType.contains("pdf") -> PickFileType.PDF
                        else -> {
                            ToastCompat.makeText(
                                context,
                                R.string.choose_a_valid_document,
                                Toast.LENGTH_LONG
                            )
                                .show()
                            return
                        }
                    }

                    // Display name and size of the picked document, empty when unavailable
                    var cursor: Cursor? = null
                    val stats: Pair<String?, Long> = try {
                        cursor = context.contentResolver.query(selectedUri, null, null, null, null)
                        if (cursor == null) {
                            Pair("", 0L)
                        } else {
                            // A missing column yields an empty name or a size of 0, and a size of
                            // 0 always passes the limit checks below.
                            cursor.moveToFirst()
                            val nameIndex = cursor.getColumnIndex("_display_name")
                            val sizeIndex = cursor.getColumnIndex("_size")
                            val name = if (nameIndex >= 0) cursor.getString(nameIndex) else ""
                            val size = if (sizeIndex >= 0) cursor.getLong(sizeIndex) else 0L
                            Pair(name, size)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Pair("", 0L)
                    } finally {
                        cursor?.close()
                    }
                    val fileName = stats.first
                    val fileSize = stats.second
                    val videoType = PickFileType.VIDEO

                    // Limits are counted in units of sizeUnit. With a maxMediaSize of 100 and a
                    // sizeUnit of 1048576, a 110,000,000-byte video exceeds 104,857,600 and is
                    // rejected with a plural toast that quotes 100.
                    val sizeUnit = controller.sizeUnit
                    if (detectedPickFileType == videoType || detectedPickFileType == PickFileType.AUDIO) {
                        val videoLimit = controller.maxMediaSize
                        if (fileSize > videoLimit * sizeUnit) {
                            val toastText =
                                context.resources.getQuantityString(
                                    R.plurals.multi_input_size_limit,
                                    videoLimit,
                                    videoLimit
                                )
                            Toast.makeText(
                                context.applicationContext,
                                toastText,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                    }
                    val textType = PickFileType.TEXT
                    // Text and PDF share maxDocumentSize and are checked the same way as media.
                    if (detectedPickFileType == textType || detectedPickFileType == PickFileType.PDF) {
                        val pdfLimit = controller.maxDocumentSize
                        if (fileSize > pdfLimit * sizeUnit) {
                            val toastText =
                                context.resources.getQuantityString(
                                    R.plurals.multi_input_size_limit,
                                    pdfLimit,
                                    pdfLimit
                                )
                            Toast.makeText(
                                context.applicationContext,
                                toastText,
                                Toast.LENGTH_LONG
                            ).show()
                            return
                        }
                    }

                    val s = AppUtils.formatSize(fileSize, 1024.0f)
                    val resultData = data.data
                    if (resultData != null) {
                        // Unlike the multi-pick path, this builds a fresh one-file bean of the
                        // detected type that carries the display name and formatted size.
                        val fileBean = PickFileBean(ArrayList(), detectedPickFileType)
                        fileBean.fileList.add(FileInfo(resultData, fileType, null, fileName, s))
                        (viewModel.filePicker.pickedFiles as D_2<PickFileBean>).l(fileBean)
                    }

                    // Analytics codes by type are audio 2, video 3, PDF 4 and text 5. Detection
                    // above only produces these four types, so the else branch is not reached.
                    val fileTypeText = when {
                        detectedPickFileType == videoType -> "3"
                        detectedPickFileType == PickFileType.AUDIO -> "2"
                        detectedPickFileType == textType -> "5"
                        detectedPickFileType == PickFileType.PDF -> "4"
                        else -> return
                    }
                    val trackParam = AnalyticsParams(0)
                    trackParam.put("type", fileTypeText)
                    trackParam.put(
                        "multi_input_guide_switch",
                        MultiInputSettings.getGuideSwitch().toString()
                    )
                    Analytics.trackEvent("ai_answer_add_file_success", trackParam)
                }
            }

            4 -> {
                // Request 4 reads the speech recognizer's result list. Only the top result is
                // submitted, and an empty or missing list is ignored.
                val results = data
                    ?.getStringArrayListExtra("android.speech.extra.RESULTS")
                if (results != null && results.size >= 1) {
                    controller.submitQuery(1, 3, results[0], true)
                }
            }
        }
    }

    /**
     * Back never reaches the superclass, so leaving the screen depends on the container's
     * handleBack.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        if (inputController != null) {
            val controller = inputController!!
            // An open popup consumes the press by itself and nothing else runs.
            if (controller.popupWindow?.isShowing == true) {
                controller.popupWindow?.dismiss()
                return
            }
            val model = controller.viewModel
            val inputView = controller.inputView
            // The keyboard is hidden when the page state is 2, or when it is 1 and the input view
            // has focus.
            val state = model.pageState.value as Int?
            val hideKeyboard = if (state == null || state != 2) {
                val currentState = model.pageState.value as Int?
                currentState != null && currentState == 1 && inputView.hasFocus()
            } else {
                true
            }
            if (hideKeyboard) {
                inputView.clearFocus()
                val windowToken = inputView.windowToken
                val context = controller.context
                // The shared keyboard handler is created lazily on the main looper. A message with
                // what 1 carries the window token to KeyboardCallback.
                if (AppUtils.keyboardHandler == null) {
                    AppUtils.keyboardHandler =
                        Handler(Looper.getMainLooper(), KeyboardCallback(context.applicationContext))
                }
                Message.obtain(AppUtils.keyboardHandler, 1, windowToken).sendToTarget()
            }
            // The expanded panel is collapsed if it is shown, whether or not the keyboard was
            // hidden.
            if (controller.expandedPanel.visibility == 0) {
                controller.expandedPanel.visibility = 8
            }
        }

        // Runs on every press not consumed by a popup, including when the input controller is
        // null.
        if (::answersContainer.isInitialized) {
            answersContainer.handleBack()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val isInMultiWindowMode = isInMultiWindowMode
        // Only a change in multi-window mode matters. The container is moved back to index 0 if
        // another child now sits before it.
        if (wasInMultiWindow != isInMultiWindowMode) {
            val view = window.decorView
            val viewGroup = view as ViewGroup
            val indexOfChild = viewGroup.indexOfChild(answersContainer)
            if (indexOfChild > 0) {
                viewGroup.removeViewAt(indexOfChild)
                viewGroup.addView(answersContainer, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night or day window and status bar styling is applied before super.onCreate.
        if (AppUtils.isNightMode()) {
            WindowUtils.setWindowNightMode(window, true)
            StatusBarStyler.applyNightStyle(window)
        } else {
            WindowUtils.setWindowNightMode(window, false)
            StatusBarStyler.applyDayStyle(window)
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ai_answers)
        permissionDelegate = AndroidPermissionDelegate(this)
        if (h.a() != null) {
            h.a()!!.hide()
        }
        val stringExtra: String? = intent.getStringExtra("query")
        val view = window.decorView
        val viewGroup = view as ViewGroup
        // Drop a container left over from an earlier instance
        var index = 0
        while (index < viewGroup.childCount) {
            val nextIndex = index + 1
            val child = viewGroup.getChildAt(index) ?: throw IndexOutOfBoundsException()
            if (child.tag == R.layout.ai_answers_search_view) {
                viewGroup.removeView(child)
            }
            index = nextIndex
        }
        // The container is tagged with its layout id so a later onCreate can find and drop it. It
        // is then inserted at index 0 and padded by the status bar height.
        answersContainer =
            LayoutInflater.from(this).inflate(R.layout.ai_answers_search_view, null) as AlteFenContainer
        answersContainer.tag = R.layout.ai_answers_search_view
        viewGroup.addView(answersContainer, 0)
        answersContainer.setPadding(0, WindowUtils.getStatusBarHeight(), 0, 0)
        val container = answersContainer
        val model = viewModel
        // A non-null query sets entrySource 2, but history and the immediate query need it to be
        // non-empty. An empty string therefore gives entrySource 2 together with the default page.
        val hasQuery = TextUtils.isEmpty(stringExtra).not()
        container.historyRequested = hasQuery
        container.presenter = model
        if (stringExtra != null) {
            model.entrySource = "2"
        } else if (model.fromWidget) {
            model.entrySource = "3"
        } else {
            model.entrySource = "1"
        }
        // Observers use the container's context as the LifecycleOwner; the container was inflated
        // from this activity.
        model.pageState.observe(container.context as LifecycleOwner, ContainerObserver(container, 0))
        container.helper = AlteFenHelper(container.context, model, 1)
        container.answersList.adapter = container.helper
        model.listState.observe(container.context as LifecycleOwner, ContainerObserver(container, 1))
        container.listener = AlteFenListener(
            container.context,
            container.findViewById(R.id.stub),
            container.presenter,
            container.presenter.entrySource
        )
        container.backNavigator =
            SearchPanelController(container.context, container.findViewById(R.id.stub_search_panel), container.presenter)
        val historyRequested = container.historyRequested
        // The state stack is reset, then seeded with 3 for a query launch or 1 otherwise, before
        // the layout observer is attached.
        model.stateStack.clear()
        if (historyRequested) {
            model.pushState(3)
        } else {
            model.pushState(1)
        }
        model.layoutState.observe(container.context as LifecycleOwner, ContainerStateObserver(container, model))
        // A query launch stamps the session start and runs the query; any other launch shows page
        // 2.
        if (container.historyRequested) {
            SearchSession.startTime = System.currentTimeMillis()
            model.startQuery(1, 3, stringExtra, false, false)
        } else {
            container.presenter.showPage(2, null, null, 3)
        }
        // The input controller is created only after the container is fully wired, and it binds to
        // layout_ai_answer.
        inputController = AlteFenPresenter2(
            this,
            this,
            findViewById(R.id.layout_ai_answer),
            viewModel
        )
        widgetName = intent.getStringExtra("widgetName")

        val action = intent.action
        if (action != null) {
            // Each recognised action only records a DeferredAction code. An unknown action leaves
            // pendingAction null, so onResume uses code 0.
            when (action) {
                "com.miui.globalsearch.SHOW_KEYBOARD" -> {
                    pendingAction = DeferredAction(this, 4)
                }
                "com.miui.globalsearch.FROM_GUIDE" -> {
                    if (::answersContainer.isInitialized) {
                        AlteFenContainer.trackAnswerHomeShow("5")
                    }
                    fromGuide = true
                    pendingAction = DeferredAction(this, 5)
                }
                "com.mi.appfinder.ui.widget.SEARCH_BAR_CLICKED" -> {
                    // Widget actions call reportWidgetClick, which overrides the entrySource
                    // chosen above with 3 and sets fromWidget.
                    reportWidgetClick("1", widgetName ?: "0")
                    pendingAction = DeferredAction(this, 1)
                }
                "com.mi.appfinder.ui.widget.VOICE_CLICKED" -> {
                    reportWidgetClick("3", widgetName ?: "0")
                    WindowUtils.reportVoiceSource("2")
                    pendingAction = DeferredAction(this, 2)
                }
                "com.mi.appfinder.ui.widget.FILE_CLICKED" -> {
                    reportWidgetClick("2", widgetName ?: "0")
                    pendingAction = DeferredAction(this, 3)
                }
            }
        }

        findViewById<View>(R.id.layout_ai_answer).getViewTreeObserver()
            .addOnGlobalLayoutListener(GlobalLayoutListener(this))
        viewModel.pageState.observe(this, ObserverWrapper(2, StateObserverFactory(this, 2)))

        // The generic home-show event 1 is skipped for widget and guide launches, which already
        // reported 4 and 5.
        if (!viewModel.fromWidget && !fromGuide && ::answersContainer.isInitialized) {
            AlteFenContainer.trackAnswerHomeShow("1")
        }
        fromGuide = false
        wasInMultiWindow = isInMultiWindowMode
    }

    override fun onDestroy() {
        super.onDestroy()

        // Drops the stored action and releases the input controller if one was created.
        if (pendingAction != null) {
            pendingAction = null
        }
        inputController?.release()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The delegate gets the first chance. super runs only when there is no delegate or when
        // the delegate reports the result as unhandled.
        if (permissionDelegate == null || !permissionDelegate!!.handlePermissionsResult(
                requestCode,
                permissions,
                grantResults
            )
        ) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()
        // Falls back to DeferredAction code 0 when no launch action is pending, then posts the
        // action with a 200 ms delay and clears the field.
        if (pendingAction == null) {
            pendingAction = DeferredAction(this, 0)
        }
        if (intent.getStringExtra("widgetName") != null) {
            widgetName = intent.getStringExtra("widgetName")
        }
        val handler = GlobalRuntime.instance.mainHandler
        handler.postDelayed(pendingAction!!, 200)
        pendingAction = null

        // While the page state is 3, the time spent stopped is folded into stoppedDuration. For
        // example, stopped at 10,000 ms and resumed at 13,500 ms adds 3,500.
        val state = viewModel.pageState.value as Int?
        if (state != null && state == 3) {
            SearchSession.startTime = System.currentTimeMillis()
            if (SessionTimer.stopped) {
                SessionTimer.stoppedDuration += System.currentTimeMillis() - SessionTimer.stopTime
                SessionTimer.stopped = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with onResume. On page state 3 it logs the exit with hasAnswer as 1 or 0, then
        // marks the timer stopped at the current time.
        val state = viewModel.pageState.value as Int?
        if (state != null && state == 3) {
            val model = viewModel
            SearchLogger.logPageExit(model.entrySource, model.sessionId, if (model.hasAnswer) "1" else "0")
            SessionTimer.stopped = true
            SessionTimer.stopTime = System.currentTimeMillis()
        }
    }

    /**
     * Reads the lazy holder on every access.
     */
    private val viewModel: AlteFenPresenter
        get() = viewModelLazy.value

    /**
     * clickType is 1 for the search bar, 2 for file and 3 for voice, as passed from onCreate.
     * Every call makes the view model count as a widget launch.
     */
    private fun reportWidgetClick(clickType: String, widgetName: String) {
        val viewModel = viewModel
        viewModel.entrySource = "3"
        viewModel.fromWidget = true
        if (::answersContainer.isInitialized) {
            AlteFenContainer.trackAnswerHomeShow("4")
        }
        val analyticsParams = AnalyticsParams(0)
        analyticsParams.put("type", clickType)
        analyticsParams.put("widget_name", widgetName)
        Analytics.trackEvent("ai_answer_widget_click", analyticsParams)
        // The keyboard_fold event is sent for file and voice clicks but not for the search bar.
        if (clickType != "1") {
            Analytics.trackSingleParamEvent("keyboard_fold", "from", "4")
        }
    }

    companion object {
        const val NO_REQUEST = 0
    }
}
