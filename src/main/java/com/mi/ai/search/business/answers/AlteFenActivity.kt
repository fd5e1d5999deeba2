/*
 * Runs the AI answers screen. onCreate stores a new session id, reads the launch intent's query,
 * widget name and page parameters, and puts an answers container on the window's decor view. It
 * then connects view-model LiveData to observers on that container, plays the intro animations and
 * builds the input controller. Camera, image-picker, file-picker and speech results come back
 * through onActivityResult, which checks sizes and posts picked files to the pick-file manager's
 * LiveData or sends the recognized text. A task chosen in onCreate from the page parameter is
 * posted 200 ms after resume, and onResume/onStop keep AiAnswerSession timing while pageState is
 * 3.
 */
package com.mi.ai.search.business.answers

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import analytics.AnalyticsTracker
import app.media.MultiServiceProvider
import app.registry.AiAnswerConfig
import app.registry.ServiceRegistry
import app.tasks.CompatToast
import app.ui.util.UiUtils
import app.util2.CommonUtils
import session.AiAnswerSession
import app.adapter.extras.AppHelper
import app.permission.PermissionHelper
import app.permission2.PermissionResultCallback
import app.executor.AppFinderExecutors
import com.airbnb.lottie.LottieAnimationView
import com.mi.ai.search.business.answers.bean.FileInfo
import com.mi.ai.search.business.answers.bean.PickFileBean
import config.AnswerConfig
import device.DeviceVersionInfo
import model.FileType
import history.HistoryPanel
import io.sentry.internal.debugmeta.c_2
import prefs.AnswerPrefs
import app.config2.SystemUtil
import analytics.TrackParams
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import java.lang.ref.WeakReference
import java.util.HashMap
import java.util.Locale

class AlteFenActivity : miuix.appcompat.app.EdgeToEdgeActivity() {

    /**
     * Inflated in onCreate and added at index 0 of the decor view. onConfigurationChanged moves it
     * back to index 0, and onBackPressed always ends by handing the back press to it.
     */
    @JvmField
    var answersContainer: AlteFenContainer? = null
    /**
     * Created at the end of onCreate. Until then, onActivityResult and onBackPressed skip all of
     * their presenter-based handling.
     */
    @JvmField
    var answerPresenter: AlteFenInputController? = null
    /**
     * Set in onCreate from UiUtils.homePage. onResume posts it, or a kind-0 task when it is null,
     * and then clears it, so a page-specific task runs only on the first resume.
     */
    @JvmField
    var pendingRunnable: Runnable? = null
    /**
     * Built in onCreate. Its callbacks array maps request codes to callbacks, and
     * onRequestPermissionsResult removes entries from it as results arrive.
     */
    @JvmField
    var permissionHelper: PermissionHelper? = null
    /**
     * Last multi-window mode seen. onConfigurationChanged compares against it to spot a mode
     * change.
     */
    @JvmField
    var wasInMultiWindow = false
    @JvmField
    var headerView: View? = null
    @JvmField
    var footerView: View? = null
    @JvmField
    var isDirty = false
    /**
     * Resolves AlteFenViewModel lazily, with ViewModelSource mode 1 supplying the store and mode 0
     * the factory. Nothing is created until viewModel is first read.
     */
    @JvmField
    val viewModelDelegate = ViewModelLazy(
        com.mi.ai.search.business.answers.AlteFenViewModel::class,
        ViewModelSource(this, 1) as () -> ViewModelStore,
        ViewModelSource(this, 0) as () -> ViewModelProvider.Factory
    )
    @JvmField
    var isPaused = false
    /**
     * Read from ServiceRegistry when the activity is constructed. onCreate casts it to
     * AnswerConfig to get the user id and session prefix.
     */
    @JvmField
    val sessionProvider = ServiceRegistry.getService() as AiAnswerConfig?

    @JvmField
    var widgetName: String? = ""
    @JvmField
    var enterMode: Int = 1

    val viewModel: AlteFenViewModel
        get() = viewModelDelegate.value

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * Skips the padding on SDK levels above 35 after calling super. Otherwise it pads the bottom
     * of activity_main_content by rect.bottom, or by 0 when rect is null.
     */
    override fun h(rect: Rect?) {
        super.h(rect)

        if (Build.VERSION.SDK_INT > 35){
            return
        }

        val rootView = findViewById<View>(R.id.activity_main_content)

        val bottomInset = rect?.bottom ?: 0

        rootView.setPadding(0,0,0,bottomInset)
    }


    /**
     * Acts only when the presenter exists and the result is RESULT_OK. Request code 1 is a camera
     * photo, 2 picked images, 3 a picked file and 4 speech recognition; any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        answerPresenter?.let { presenter ->
            if (resultCode == RESULT_OK) {
                val vm = presenter.viewModel
                if (requestCode == 1) {
                    // 添加预先保存的 Uri
                    val manager = presenter.viewModel.pickFileManager
                    // The photo Uri comes from the manager, where it was kept before capture, not
                    // from the result intent.
                    manager.addImage(manager.photoUri)
                    AnalyticsTracker.track("ai_answer_add_file_success", TrackParams(0).apply { put("type", "1") })
                } else {
                    val context = presenter.activity;
                    val mb = presenter.maxFileSize;
                    // Media uploads are limited to suggestionLimit times maxFileSize bytes. For
                    // example, with l = 10 and mb = 1048576, anything over 10485760 bytes is
                    // rejected.
                    val l = presenter.suggestionLimit
                    when (requestCode) {
                        2 -> { // 图片回流
                            // A multi-select returns clipData, so each item is checked. A single
                            // pick falls back to intent.data in the else branch.
                            val clipData = intent?.clipData
                            if (clipData != null) {
                                if (clipData.itemCount > 0) {
                                    val selectedUris = java.util.ArrayList<Uri>()
                                    for (i in 0 until clipData.itemCount) {
                                        val uri = clipData.getItemAt(i).uri!!
                                        val fileSize = presenter.queryFileInfo(uri).second
                                        // One oversized image stops the whole batch. The toast and
                                        // fail event fire, and the method returns before any Uri
                                        // is added or success is tracked.
                                        if (fileSize > l * mb) {
                                            Toast.makeText(
                                                context.applicationContext,
                                                context.resources.getQuantityString(
                                                    R.plurals.max_image_size_tip,
                                                    l,
                                                    l
                                                ),
                                                Toast.LENGTH_LONG
                                            ).show()
                                            presenter.trackAddFileFail(FileType.IMAGE, fileSize)
                                            return
                                        }
                                        selectedUris.add(uri)
                                    }
                                    if (selectedUris.size <= 0) return

                                    val manager = presenter.viewModel.pickFileManager
                                    val liveData = manager.liveData
                                    // 已有选中的图片时在其后追加
                                    val currentBean =
                                        liveData.value ?: PickFileBean(ArrayList(), FileType.IMAGE)
                                    for (uri in selectedUris) {
                                        // A Uri whose MIME type the resolver cannot report is left
                                        // out without a message.
                                        contentResolver.getType(uri)
                                            ?.let { currentBean.fileList.add(FileInfo(uri, it, null)) }
                                    }
                                    liveData.postValue(currentBean)
                                }
                            } else {
                                (if (intent != null) intent.data else null)?.let { singleUri ->
                                    val fileSize = presenter.queryFileInfo(singleUri).second
                                    if (fileSize > l * mb) {
                                        Toast.makeText(
                                            context.applicationContext,
                                            context.resources.getQuantityString(
                                                R.plurals.max_image_size_tip,
                                                l,
                                                l
                                            ),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        presenter.trackAddFileFail(FileType.IMAGE, fileSize)
                                        return
                                    }
                                    presenter.viewModel.pickFileManager.addImage(singleUri)
                                }
                            }
                            // Type "1" marks image additions in the success event.
                            AnalyticsTracker.track(
                                "ai_answer_add_file_success",
                                TrackParams(0).apply { put("type", "1") }
                            )
                        }

                        3 -> { // 文件回流
                            val selectedUri = intent?.data
                            if (selectedUri != null) {
                                val mimeType = contentResolver.getType(selectedUri)
                                if (mimeType != null) {
                                    // The file type is chosen by substring in this order. For
                                    // example, "video/mp4" gives VIDEO, "text/plain" gives TEXT
                                    // and "application/pdf" gives PDF, while "image/png" matches
                                    // none and ends with the unknown-file toast.
                                    val fileType = if (mimeType.contains("video", false)) FileType.VIDEO
                                    else if (mimeType.contains("audio", false)) FileType.AUDIO
                                    else if (mimeType.contains("text", false)) FileType.TEXT
                                    else if (mimeType.contains("pdf", false)) FileType.PDF
                                    else {
                                        CompatToast.makeText(context, R.string.unknown_file, Toast.LENGTH_LONG).show()
                                        return
                                    }

                                    val fileInfo =
                                        presenter.queryFileInfo(selectedUri)
                                    val fileName = fileInfo.first
                                    val fileSize = fileInfo.second
                                    // Video and audio are measured against suggestionLimit, while
                                    // text and PDF use fileLimit. Each is multiplied by the same
                                    // maxFileSize.
                                    if ((fileType == FileType.VIDEO || fileType == FileType.AUDIO) && fileSize > l * mb) {
                                        Toast.makeText(
                                            context.applicationContext,
                                            context.resources.getQuantityString(
                                                R.plurals.max_file_size_tip,
                                                l,
                                                l
                                            ),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        presenter.trackAddFileFail(fileType, fileSize)
                                        return
                                    }
                                    if ((fileType == FileType.TEXT || fileType == FileType.PDF) &&
                                        fileSize > presenter.fileLimit * mb
                                    ) {
                                        val fl = presenter.fileLimit
                                        Toast.makeText(
                                            context.applicationContext,
                                            context.resources.getQuantityString(
                                                R.plurals.max_file_size_tip,
                                                fl,
                                                fl
                                            ),
                                            Toast.LENGTH_LONG
                                        ).show()
                                        presenter.trackAddFileFail(fileType, fileSize)
                                        return
                                    }

                                    // Divides by 1024 at most four times while the size is above
                                    // 1024, then rounds with %.0f. For example, 5242880 bytes
                                    // gives 5 with sizeUnits[2], and 1536 bytes gives 1.5, printed
                                    // as "2" with sizeUnits[1].
                                    var tempSize = fileSize.toFloat()
                                    var index = 0
                                    while (tempSize > 1024 && index < 4) {
                                        tempSize /= 1024f
                                        index++
                                    }
                                    val formattedSize = String.format(
                                        Locale.getDefault(),
                                        "%.0f%s",
                                        tempSize,
                                        UiUtils.sizeUnits[index]
                                    )
                                    val manager = presenter.viewModel.pickFileManager
                                    val liveData = manager.liveData
                                    // Unlike images, a picked file replaces any current selection
                                    // with a new single-item bean that carries its name and
                                    // formatted size.
                                    intent?.data?.let { liveData.postValue(PickFileBean(ArrayList(), fileType).apply { fileList.add(FileInfo(it, mimeType, null, fileName, formattedSize)) }) }

                                    // Success-event codes are video 3, audio 2, PDF 4 and text 5;
                                    // images use 1 above.
                                    val typeCode =
                                        if (fileType == FileType.VIDEO) "3" else if (fileType == FileType.AUDIO) "2" else if (fileType == FileType.TEXT) "5" else if (fileType == FileType.PDF) "4" else return
                                    AnalyticsTracker.track(
                                        "ai_answer_add_file_success",
                                        TrackParams(0).apply { put("type", typeCode) }
                                    )
                                }
                            }
                        }

                        4 -> { // 语音回流
                            val results =
                                intent?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                            if (results != null && results.size >= 1) {
                                // Sends only the first recognized result, tagged with the current
                                // question count. questionCountLiveData must already hold a
                                // Number, or the non-null assertion throws.
                                presenter.sendQuery(1, (vm.questionCountLiveData.value!! as Number).toInt(), results[0], true)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A visible panel is closed and the back press is consumed. Otherwise the keyboard is hidden,
     * the suggestion list is hidden and the container still gets the back press; none of those
     * middle steps stop it.
     */
    override fun onBackPressed() {
        answerPresenter?.let { presenter ->
            val vm = presenter.viewModel
            // 面板显示时先将其关闭并拦截返回
            if (vm.panelVisible.value == true) {
                vm.panelVisible.setValue(false)
                return
            }

            // 键盘状态拦截：如果输入框有焦点，先收起键盘
            val currentPageState = vm.pageState
            val etField = presenter.inputBox

            // In pageState 2 the keyboard is always dismissed. In state 1 it is dismissed only
            // when the input box holds focus.
            if (currentPageState.value == 2) {
                val focusView = etField
                focusView.clearFocus()
                focusView.windowToken.let { UiUtils.hideSoftInput(presenter.activity, it) }
            } else if (currentPageState.value == 1 && etField.hasFocus()) {
                val focusView = etField
                focusView.clearFocus()
                focusView.windowToken.let { UiUtils.hideSoftInput(presenter.activity, it) }
            }

            // 建议列表拦截
            val suggestionView = presenter.suggestionList
            if (suggestionView.visibility == View.VISIBLE) {
                suggestionView.visibility = View.GONE
            }
        }
        answersContainer?.handleBack()
    }

    /**
     * When multi-window mode flips, the container is moved back to index 0 of the decor view. An
     * index of 0 or -1 (not found) leaves it as is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val currentMultiWindow = isInMultiWindowMode
        if (wasInMultiWindow != currentMultiWindow) {
            val decorView = window.decorView as ViewGroup
            val index = decorView.indexOfChild(answersContainer)
            if (index > 0) {
                decorView.removeViewAt(index)
                decorView.addView(answersContainer, 0)
            }
        }
        wasInMultiWindow = currentMultiWindow
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Status-bar styling is applied to the window before super.onCreate and setContentView.
        if (UiUtils.isDarkMode(this)) {
            UiUtils.setSystemUiFlagEnabled(window, false)
            UiUtils.setStatusBarLightMode(window)
        } else {
            UiUtils.setSystemUiFlagEnabled(window, true)
            UiUtils.setStatusBarDarkMode(window)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.ai_activity_main)

        headerView = findViewById(R.id.header)
        footerView = findViewById(R.id.footer)

        // The shared application context is set only if no earlier code has set it.
        if (AnswerConfig.appContext == null) {
            AnswerConfig.appContext = applicationContext
        }
        val sessionConfig = sessionProvider as AnswerConfig?
        val finalUserId = sessionConfig?.getUserId()
        // A fresh id is the session prefix followed by the current millis, e.g. "s" and 12345 give
        // "s12345". It replaces the stored value on every creation. A null config turns both parts
        // into the text "null", so the key becomes "null_answer_session_id".
        val newSessionId = "${sessionConfig?.getSessionPrefix()}${System.currentTimeMillis()}"

        val sp = AnswerPrefs.store
        val key = "${finalUserId}_answer_session_id"

        sp.putPreferenceString(key, newSessionId)
        permissionHelper = PermissionHelper().apply {
            context = applicationContext
            activityRef = WeakReference(this@AlteFenActivity)
            handler = Handler()
            callbacks = SparseArray<PermissionResultCallback>()
        }
        supportActionBar?.hide()

        AiAnswerSession.startTime = 0
        widgetName = ""
        val bundleExtra = intent.getBundleExtra("ai_search_extra_info")
        if (bundleExtra != null) {
            bundleExtra.getString("widget_name")?.let { widgetName = it }
        }
        val intent1 = intent
        // The "query" extra is overridden by a non-empty "query" parameter on the data Uri.
        var stringExtra1 = intent1.getStringExtra("query")
        intent1.data?.let { data ->
            data.getQueryParameter("query")?.let { querySt ->
                if (!TextUtils.isEmpty(querySt)) {
                    stringExtra1 = querySt
                }
            }
        }
        val intent2 = intent
        // homePage and nonePage are static. They get "HOME"/"NONE" defaults only when the intent
        // has a data Uri; without one, the values left from earlier code stay.
        intent2.data?.let { dataUri ->
            UiUtils.homePage = dataUri.getQueryParameter("page")?.toString() ?: "HOME"
            UiUtils.nonePage = dataUri.getQueryParameter("back_page")?.toString() ?: "NONE"
        }
        var widgetNamet = ""
        val bundleExtra1 = intent2.getBundleExtra("ai_search_extra_info")
        if (bundleExtra1 != null) {
            bundleExtra1.getString("widget_name")?.let { widgetNamet = it }
        }
        // Maps the entry source. Widget names "1", "2" and "3" give "3", "4" and "5", and any
        // other non-empty widget name gives "1". With no widget, a non-empty query gives "2" and
        // otherwise "1".
        val trackerType = if (!TextUtils.isEmpty(widgetNamet)) {
            when (widgetNamet) {
                "1" -> "3"
                "2" -> "4"
                "3" -> "5"
                else -> "1"
            }
        } else {
            var queryStr = intent2.getStringExtra("query")
            intent2.data?.let { data ->
                data.getQueryParameter("query")?.let { querySt ->
                    if (!TextUtils.isEmpty(querySt)) {
                        queryStr = querySt
                    }
                }
            }
            if (!TextUtils.isEmpty(queryStr)) "2" else "1"
        }
        sp.putPreferenceString(
            "enter_ai_from",
            trackerType
        )
        // 移除之前添加到 DecorView 上的容器
        val rootView = window.decorView as ViewGroup
        // Any decor child tagged with the container layout id is removed before the new container
        // is added.
        var i = 0
        while (i < rootView.childCount) {
            val child = rootView.getChildAt(i) ?: throw IndexOutOfBoundsException()
            if (child.tag == R.layout.ai_layout_container) {
                rootView.removeView(child)
            }
            i++
        }

        // Inflated without a parent, then tagged with its layout id so the loop above can find it
        // next time. It is added at index 0, below the decor's other children.
        val inflatedView = LayoutInflater.from(this)
            .inflate(R.layout.ai_layout_container, null) as AlteFenContainer
        this.answersContainer = inflatedView
        answersContainer?.tag = R.layout.ai_layout_container
        rootView.addView(answersContainer, 0)

        val buttonsContainer = answersContainer?.findViewById<FrameLayout>(R.id.action_buttons_container)
        val buttonsParams = buttonsContainer?.layoutParams as ConstraintLayout.LayoutParams
        // The action buttons and the keyboard top-bar stub sit just under the status bar.
        buttonsParams.topMargin = UiUtils.getStatusBarHeight(this)
        buttonsContainer?.layoutParams = buttonsParams

        val kbTopBarStub = answersContainer?.findViewById<ViewStub>(R.id.phone_compat_kb_top_bar_stub)
        val stubParams = kbTopBarStub?.layoutParams as ConstraintLayout.LayoutParams
        stubParams.topMargin = UiUtils.getStatusBarHeight(this)
        kbTopBarStub?.layoutParams = stubParams

        val cancelButton = findViewById<View>(R.id.stop_button)
        cancelButton.layoutParams = (cancelButton.layoutParams as ConstraintLayout.LayoutParams).apply {
            // The stop button goes 56 dp below the status bar. For example, at density 3.0 that
            // adds 168 px to the status-bar height.
            topMargin = UiUtils.getStatusBarHeight(this@AlteFenActivity) + (56 * resources.displayMetrics.density).toInt()
        }

        answersContainer?.let { containerActivity ->
            val containerScope = containerActivity
            val containerVm = viewModel
            // Expansion depends on a non-empty query. The channel below only checks for null, so
            // an empty "query" extra still gives channel "2" without expanding.
            containerScope.expanded = !TextUtils.isEmpty(stringExtra1)
            containerScope.viewModel = containerVm
            if (stringExtra1 != null) {
                containerVm.outputChannel = "2"
            } else if (containerVm.isFirstLoad) {
                containerVm.outputChannel = "3"
            } else {
                containerVm.outputChannel = "1"
            }
            val containerContext = containerScope.context
            val containerLifecycleOwner = containerContext as androidx.lifecycle.LifecycleOwner
            // The integer passed to each observer selects which container reaction it runs.
            containerVm.pageState.observe(containerLifecycleOwner,
                AlteFenStateObserver(containerScope, containerVm, 0))
            containerVm.stopLiveData.observe(containerLifecycleOwner,
                AlteFenObserver(containerScope, 0))
            // The answers list is shown only for the home, file-select and voice pages.
            if (UiUtils.homePage == "HOME" || UiUtils.homePage == "INPUT_FILE_SELECT" || UiUtils.homePage == "INPUT_VOICE") {
                containerScope.answersView.visibility = View.VISIBLE

            } else {
                containerScope.answersView.visibility = View.GONE

            }
            containerScope.presenter = SuggestionAdapter(containerScope.context, containerVm, 1)
            containerScope.answersList.adapter = containerScope.presenter
            containerVm.interestingQuestionsLiveData.observe(containerLifecycleOwner,
                AlteFenObserver(containerScope, 1))
            containerScope.state = ResultViewHolder(containerScope.context,
                containerScope.stub, containerScope.viewModel, containerScope.viewModel.outputChannel)
            containerScope.backHandler = HistoryPanel(containerScope.context,
                containerScope.findViewById<ViewStub>(R.id.phone_compat_kb_top_bar_stub),
                containerScope.viewModel)
            val shouldExpand = containerScope.expanded
            // The state stack is rebuilt from scratch on each creation. For example, homePage
            // "HOME" with a query gives the stack [1, 3], and a query from another page gives [3].
            containerVm.stateStack.clear()
            if (UiUtils.nonePage == "HOME" || UiUtils.homePage == "HOME" || UiUtils.homePage == "INPUT_FILE_SELECT" ||UiUtils.homePage == "INPUT_VOICE") {
                containerVm.pushState(1)
            }
            if (shouldExpand) {
                containerVm.pushState(3)
            }
            containerVm.suggestionState.observe(containerLifecycleOwner,
                AlteFenStateObserver(containerScope, containerVm, 1))
            containerVm.panelVisible.observe(containerLifecycleOwner,
                AlteFenObserver(containerScope, 2))
            // An expanded launch starts the session timer and generates answers for the incoming
            // query right away.
            if (containerScope.expanded) {
                AiAnswerSession.startTime = System.currentTimeMillis();
                containerVm.generateAnswers(1, 3, stringExtra1, false, false)
            }
            // Home-like pages also request default answers, even when a query was already sent
            // above.
            if (UiUtils.nonePage == "HOME" || UiUtils.homePage == "HOME" || UiUtils.homePage == "INPUT_FILE_SELECT" ||UiUtils.homePage == "INPUT_VOICE") {
                containerScope.viewModel.generateAnswersOrDefault(2, null, null, 3)
            }
        }
        val lottieView = answersContainer!!.suggestionView.findViewById<LottieAnimationView>(
            R.id.huddle
        )
        val flipperView = answersContainer!!.suggestionView.findViewById<View>(R.id.flipper)
        val containerContext = answersContainer!!.context
        MultiServiceProvider.playAnimator(containerContext,
            lottieView,
            R.raw.ai_sunshine_1000ms,
            true,
            3,
            4)
        MultiServiceProvider.animateView(lottieView,
            AnimationConfig(AnimationKind.TRANSLATION,
                -1.0f,
                -1.0f,
                answersContainer!!.context.resources.displayMetrics.density * 30.toFloat(),
                0.0f,
                0,
                660,
                0L,
                0L),
            true,
            3,
            4)
        MultiServiceProvider.animateView(flipperView,
            AnimationConfig(AnimationKind.ALPHA,
                0.0f,
                1.0f,
                0.0f,
                0.0f,
                750,
                0L,
                500L,
                0L),
            true,
            3,
            4)
        // On a low system version or device level, the flipper is shown at full alpha and the
        // Lottie animation is not played.
        if (DeviceVersionInfo.getSystemVersion() < 3 || DeviceVersionInfo.getDeviceLevel() < 4) {
            flipperView.alpha = 1.0f
        } else {
            lottieView.playAnimation()
        }
        val containerContainerHelper = answersContainer!!
        val insetsListener = WindowInsetsListener(this)
        ViewCompat.setOnApplyWindowInsetsListener(containerContainerHelper, insetsListener)
        // Built after the container and its observers exist, using the same view model.
        answerPresenter = AlteFenInputController(this, this, findViewById(R.id.activity_main_content), viewModel)

        // The page decides the deferred task: INPUT gives kind 1, HISTORY 2, INPUT_VOICE 3 and
        // INPUT_FILE_SELECT 4. Any other page leaves it null, so onResume falls back to kind 0.
        // The widget-click types are "1" for input, "3" for voice and "2" for file select.
        if (UiUtils.homePage == "INPUT") {
            val widgetName = this.widgetName ?: "0"
            reportWidgetClick("1", widgetName)
            pendingRunnable = ActivityTaskRunnable(this, 1)
        } else if (UiUtils.homePage == "HISTORY") {
            pendingRunnable = ActivityTaskRunnable(this, 2)
        } else if (UiUtils.homePage == "INPUT_VOICE") {
            val widgetName = this.widgetName ?: "0"
            reportWidgetClick("3", widgetName)
            val keyboardParams = HashMap<String, String>()
            keyboardParams["action"] = "2"
            AnalyticsTracker.track("voice_input", keyboardParams)
            pendingRunnable = ActivityTaskRunnable(this, 3)
        } else if (UiUtils.homePage == "INPUT_FILE_SELECT") {
            val widgetName = this.widgetName ?: "0"
            reportWidgetClick("2", widgetName)
            pendingRunnable = ActivityTaskRunnable(this, 4)
        }
        findViewById<View>(R.id.activity_main_content).viewTreeObserver.addOnGlobalLayoutListener(
            AnswersLayoutListener(
                this,
                0
            )
        )
        // The activity observes pageState as well, separately from the container's observer.
        viewModel.pageState.observe(this,
            CallbackAdapter(0, AnswerActionHandler(this, 2)))

        // reportWidgetClick above has already set isFirstLoad and tracked the home show for widget
        // pages. This check therefore only fires for other launches that are not first loads.
        if (!viewModel.isFirstLoad && answersContainer != null) {
            AnalyticsTracker.track("ai_answer_home_show", HashMap<String, Any>())
        }

        // Records the starting mode so the first configuration change has a baseline.
        wasInMultiWindow = isInMultiWindowMode
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the stored reference is dropped; then the presenter is told to release its
        // resources.
        pendingRunnable?.let {
            pendingRunnable = null
        }
        answerPresenter?.onDestroy()
    }

    /**
     * Each permission in the result is first marked as requested in default preferences, under
     * "HasRequestedAndroidPermission::" plus the permission name.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        permissionHelper?.let { helper ->
            val activity = helper.activityRef.get()
            val editor =
                PreferenceManager.getDefaultSharedPreferences(helper.context).edit()
            for (index in permissions.indices) {
                val key =
                    "HasRequestedAndroidPermission::" + permissions[index]
                editor.putBoolean(key, true)
            }
            editor.apply()
            // The callback is removed, so it can fire only once. If none was registered, the
            // result falls through to super.
            val finalCallback =
                helper.callbacks.get(requestCode)
            helper.callbacks.delete(requestCode)
            if (finalCallback != null) {
                finalCallback.handleResults(grantResults)
                return
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        val act = this

        // A kind-0 task is the default. Nulling it after posting makes later resumes use kind 0
        // again.
        if (pendingRunnable == null) {
            pendingRunnable = ActivityTaskRunnable(act, 0)
        }
        AppFinderExecutors.mainThreadExecutor.handler.postDelayed(pendingRunnable!!, 200L)
        pendingRunnable = null

        val currentPageState = viewModel.pageState.value
        // While answers are shown (state 3), the start time is reset. If the session had stopped
        // before, resumeTime also marks the return.
        if (currentPageState == 3) {
            AiAnswerSession.startTime = System.currentTimeMillis();
            if (AiAnswerSession.hasStopped) {
                AiAnswerSession.resumeTime = System.currentTimeMillis();
            }

        }
    }

    /**
     * For state 3, reports the duration with the output channel, source and a "1"/"0" generating
     * flag, and marks the session stopped.
     */
    override fun onStop() {
        super.onStop()
        val currentPageState = viewModel.pageState.value
        if (currentPageState == 3) {
            val containerHelper = AppHelper
            val containerNavigation = viewModel.outputChannel
            val containerInput = viewModel.fromSource
            val containerSessionId = if (viewModel.isGenerating) "1" else "0"
            containerHelper.reportAiAnswerDuration(containerNavigation,
                containerInput,
                containerSessionId)
            AiAnswerSession.hasStopped = true
            // Adds the time since the last resume to stayDuration. For example, resumeTime 1000
            // and now 4000 add 3000; zero or negative spans are skipped.
            if (AiAnswerSession.resumeTime != 0L) {
                val _cachedK = System.currentTimeMillis()
                val _k = AiAnswerSession.resumeTime
                val _l = _cachedK - _k
                if (_l > 0) {
                    AiAnswerSession.stayDuration += _l
                }
            }
        }
    }

    /**
     * Forces outputChannel "3" and isFirstLoad to true before tracking, which also stops onCreate
     * from logging the home show a second time.
     */
    fun reportWidgetClick(
        type: String,
        widgetName: String
    ) {
        viewModel.outputChannel = "3"
        viewModel.isFirstLoad = true
        if (answersContainer != null) {
            AnalyticsTracker.track("ai_answer_home_show", HashMap<String, Any>())
        }
        val trackerParams = TrackParams(0)
        trackerParams.put("type", type)
        trackerParams.put("widget_name", widgetName)
        AnalyticsTracker.track("ai_answer_widget_click", trackerParams)
        // Voice ("3") and file-select ("2") clicks also log keyboard_fold with source "4".
        if (type != "1") {
            AnalyticsTracker.trackWithParam("keyboard_fold", "from", "4")

        }
    }
}
