/*
 * Shows the result of an image search: the picked image, a title and a text body taken from the
 * launching intent, and an answer area driven by ImageSearchViewModel. onCreate reads the intent
 * extras, fills the title and body through bindContent, and sets the views for the given
 * searchType. It also wires the click listeners and attaches a SearchStateObserver, built with
 * this activity, to viewModel.questionResult. The edit layout or adjust button opens
 * QuestionActivity with cropImageUri. The question it returns is passed with that URI to
 * viewModel.searchByQuestion. Copy and translate read content and textInfos in the state
 * bindContent left them.
 */
package com.mi.ai.search.business.imageSearch.searchresult

import analytics.AnalyticsTracker
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.ViewCompat
import androidx.activity.result.contract.ActivityResultContracts
import app.camera.compat.CompatHelper
import app.config2.DensityUtil
import app.config2.SystemUtil
import app.executor.AppFinderExecutors
import app.imagesearch.SearchStateObserver
import app.imagesearch2.ImageSearchViewModel
import app.tasks.LazyServiceProvider
import app.loading.Dispatchable
import app.loading.LoadingDialog
import app.tasks.RoundedOutlineProvider
import app.ui.util.UiUtils
import com.airbnb.lottie.LottieAnimationView
import com.mi.ai.search.business.imageSearch.crop.cropview.CropImageView
import com.mi.ai.search.business.imageSearch.model.TextInfo
import com.mi.ai.search.business.imageSearch.searchresult.behavior.SearchResultBottomSheetBehavior
import com.mi.ai.search.business.imageSearch.translate.TranslateResultActivity
import compat.IntentCompat
import config.AnswerConfig
import imagesearch.ui.ResultClickListener
import imagesearch.ui.SearchPresenter
import loader.AdvertisingIdFetchTask
import miuix.appcompat.app.EdgeToEdgeActivity

class ImageSearchResultActivity : EdgeToEdgeActivity(), View.OnClickListener, Dispatchable {

    companion object {
        /**
         * The searchType used when the intent carries no "type" extra.
         */
        const val DEFAULT_TYPE = 0

        @JvmStatic
        fun reportAnswerClick(type: String) {
            val props = HashMap<String, String?>()
            props["type"] = type
            AnalyticsTracker.track("image_search_answer_click", props)
        }
    }

    /**
     * Read from the "type" extra. 1 shows the intent's content as given. 2 shows typeHint1, hides
     * the edit layout and loads no thumbnail. 3 starts the bottom sheet in state 4. Any other
     * value takes the default path.
     */
    private var searchType = 0
    private var title: String? = null
    /**
     * The text copied to the clipboard. For every type but 1, bindContent overwrites it with the
     * joined textInfos text.
     */
    private var content: String? = null
    /**
     * Recognized text entries from "text_infos". The first entry's language goes to the translate
     * screen.
     */
    private var textInfos: ArrayList<TextInfo>? = null
    private var originalImageUri: Uri? = null
    /**
     * Falls back to originalImageUri when the intent has no crop URI. It feeds the thumbnail,
     * QuestionActivity and searchByQuestion.
     */
    private var cropImageUri: Uri? = null
    private lateinit var mCropView: CropImageView
    private lateinit var questionView: AppCompatTextView
    private lateinit var dividerView: View
    private lateinit var contentTile: AppCompatTextView
    private lateinit var resultContent: AppCompatTextView
    private lateinit var mSearchResultBottomSheetBehavior: SearchResultBottomSheetBehavior<View>
    private lateinit var presenter: SearchPresenter
    val viewModel: ImageSearchViewModel by viewModels()
    private lateinit var smallImageView: AppCompatImageView
    private var typeHint1: View? = null
    private val typeHint2 by lazy { findViewById<View>(R.id.typeHint2) }
    private val imageBg by lazy { findViewById<View>(R.id.imageBg) }
    private var searchHelper: SearchStateObserver? = null

    private val emptyGroup by lazy { findViewById<Group>(R.id.emptyGroup) }
    private val tipTextView by lazy { findViewById<TextView>(R.id.tipTextView) }
    private val likeBtn by lazy { findViewById<View>(R.id.likeBtn) }
    private val typingAnimation by lazy { findViewById<LottieAnimationView>(R.id.typingAnimation) }
    private val dislikeBtn by lazy { findViewById<View>(R.id.dislikeBtn) }


    /**
     * Also stores the URI, so later question searches use this image. The old drawable is cleared
     * before loading, and bg_image_error is passed for both image arguments.
     */
    fun showCropImage(uri: Uri?) {
        cropImageUri = uri
        Log.i("ImageSearchResultActivity", "showCropImage: $cropImageUri")
        smallImageView.setImageDrawable(null)
        UiUtils.loadImageForActivity(
            this,
            cropImageUri,
            smallImageView,
            R.drawable.bg_image_error,
            R.drawable.bg_image_error
        )
    }

    private fun bindContent() {
        // 检查 title 是否为空
        if (title?.isEmpty() != false) {
            contentTile.visibility = View.GONE
        } else {
            contentTile.visibility = View.VISIBLE
        }
        contentTile.text = title

        // 如果类型为 1，直接使用 content
        if (searchType == 1) {
            resultContent.text = content
        } else {
            var contentString: String? = null
            // 如果 textInfos 不为 null 且不为空，处理它的内容
            if (!textInfos.isNullOrEmpty()) {
                // 遍历 textInfos，拼接内容
                for (info in textInfos!!) {
                    // Empty texts seen so far are replaced rather than joined, so leading empty
                    // entries drop out: texts "", "a", "b" give "a\nb".
                    if (contentString.isNullOrEmpty()) {
                        contentString = info.text
                    } else {
                        contentString = "$contentString\n${info.text}"
                    }
                }
            }
            // For non-1 types the intent's content is always replaced, even with null when
            // textInfos is null or empty.
            content = contentString // 更新 content 的值
            // 绑定拼接后的内容到 resultContent
            resultContent.text = content
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Before super.onCreate, the status bar is made transparent and the layout is extended
        // under it. The light-status-bar flag is then cleared in light mode and set otherwise.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE  )
        window.statusBarColor = Color.TRANSPARENT
        var decorView = window.decorView
        var systemUiVisibility = decorView.systemUiVisibility
        // If neither the window context nor AnswerConfig.appContext is available, the mode check
        // is skipped.
        val context = window.context ?: AnswerConfig.appContext
        if (context != null){
            systemUiVisibility = if (SystemUtil.isLightMode(context)) {
                systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            } else {
                systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }

            decorView.systemUiVisibility = systemUiVisibility

        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_result)
        // After the layout is set, the light-status-bar flag is cleared again and the insets
        // controller's light status-bar appearance is reset. This holds whatever the mode check
        // above chose.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.isNavigationBarContrastEnforced = false
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        val insetsController = window.insetsController
        insetsController?.setSystemBarsAppearance(
            0,
            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
        )

        supportActionBar?.hide()

        searchType = intent.getIntExtra("type", DEFAULT_TYPE)
        title = intent.getStringExtra("title")
        content = intent.getStringExtra("content")
        // On SDK 33 and up, both URIs are read through IntentCompat. Older versions read the
        // "image_original" and "image_crop" parcelables.
        originalImageUri = if (Build.VERSION.SDK_INT >= 33) {
            IntentCompat.getOriginalUri(intent)
        } else {
            intent.getParcelableExtra<Uri>("image_original")
        }
        cropImageUri = (if (Build.VERSION.SDK_INT >= 33) {
            IntentCompat.getCropUri(intent)
        } else {
            intent.getParcelableExtra<Uri>("image_crop")
        }) ?: originalImageUri

        mCropView = findViewById(R.id.search_image)
        // The crop view's executor gets a task built from the original URI, an empty RectF and 1.
        // The view's listener is this activity.
        mCropView.executor.submit(AdvertisingIdFetchTask(mCropView, originalImageUri, RectF(), 1))
        mCropView.listener = this
        contentTile = findViewById(R.id.resultTitleView)
        resultContent = findViewById(R.id.resultContentView)

        // Must be read before bindContent, which joins these entries for every type but 1.
        textInfos = intent.getParcelableArrayListExtra("text_infos")
        bindContent()

        val cancelBtn = findViewById<View>(R.id.cancelBtn)
        // In RTL layouts the cancel icon is turned 180 degrees.
        if (UiUtils.isRtlLayout()) cancelBtn.rotation = 180f else cancelBtn.rotation = 0f
        cancelBtn.setOnClickListener(this)

        // These four ids are handled in onClick below.
        findViewById<View>(R.id.copyTextView).setOnClickListener(this)
        findViewById<View>(R.id.translateTextView).setOnClickListener(this)
        findViewById<View>(R.id.editLayout).setOnClickListener(this)
        findViewById<View>(R.id.adjustBtn).setOnClickListener(this)

        typeHint1 = findViewById(R.id.typeHint1)
        val editLayout = findViewById<View>(R.id.editLayout)
        val adjustBtn = findViewById<View>(R.id.adjustBtn)


        questionView = findViewById(R.id.questionView)
        dividerView = findViewById(R.id.dividerView)

        smallImageView = findViewById(R.id.imageView)
        smallImageView.run {
            // A negative pixel radius skips the rounded clipping and leaves the thumbnail square.
            val radius = DensityUtil.dpToPx(4f)
            if (radius < 0) return@run // The radius can't be negative.
            outlineProvider = RoundedOutlineProvider(radius, 4)
            clipToOutline = true
        }
        if (searchType == 2) {
            typeHint1?.visibility = View.VISIBLE
            typeHint2.visibility = View.GONE

            // 隐藏编辑布局
            editLayout.visibility = View.INVISIBLE

        } else {
            typeHint1?.visibility = View.GONE
            typeHint2.visibility = View.VISIBLE

            // 显示编辑布局
            editLayout.visibility = View.VISIBLE
            showCropImage(cropImageUri)
        }
        // The sheet's callback gets adjustBtn and editLayout so it can act on them as the sheet
        // moves.
        mSearchResultBottomSheetBehavior = SearchResultBottomSheetBehavior.from(findViewById(R.id.inputContainer))
        mSearchResultBottomSheetBehavior.bottomSheetCallback = CompatHelper(this, adjustBtn, editLayout)
        if (searchType == 3){
            mSearchResultBottomSheetBehavior.setState(4)
        }
        // The RTL variant of the loading file is chosen in RTL layouts, and the "_dark" typing
        // file whenever light mode is off.
        val loadingAnimation = "lib_ai_search_answers_chat_loading${if (UiUtils.isRtlLayout()) "_rtl" else ""}.json"
        typingAnimation.setAnimation(loadingAnimation)
        val animation = "lib_ai_search_answers_typing_anim${if (SystemUtil.isLightMode(this)) "" else "_dark"}.json"
        this.loadingAnimation.setAnimation(animation)

        // Each button passes its own index and this activity to ResultClickListener.
        questionButton.setOnClickListener(ResultClickListener(0, this))
        translateButton.setOnClickListener(ResultClickListener(1, this))
        copyTextView.setOnClickListener(ResultClickListener(2, this))
        shareButton.setOnClickListener(ResultClickListener(3, this))
        likeBtn.setOnClickListener(ResultClickListener(4, this))
        dislikeBtn.setOnClickListener(ResultClickListener(5, this))

        // The like and dislike states are read from the view model once, here.
        likeBtn.isSelected = viewModel.isAvailable
        searchHelper = SearchStateObserver(this, 3)
        // Bound to this activity's lifecycle, so the observer gets no updates after the activity
        // is destroyed.
        viewModel.questionResult.observe(this, searchHelper!!)
        dislikeBtn.isSelected = viewModel.isPending
        // co_main applies nothing for the insets itself and passes them on unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.co_main)) { _, insets ->
            insets
        }
    }

    /**
     * These lazy lookups must first be read after setContentView. A read before it would cache the
     * null result.
     */
    private val loadingGroup by lazy { findViewById<Group>(R.id.loadingGroup) }

    private val copyTextView by lazy { findViewById<View>(R.id.copyBtn) }
    private val loadingAnimation by lazy { findViewById<LottieAnimationView>(R.id.loadingAnimation) }
    private val translateButton by lazy { findViewById<View>(R.id.translateBtn) }
    private val questionButton by lazy { findViewById<View>(R.id.editBtn) }
    private val shareButton by lazy { findViewById<TextView>(R.id.shareTextView) }
    private val answerView by lazy { findViewById<AppCompatTextView>(R.id.answerView) }
    private var answerDialog: LoadingDialog? = null

    /** The answer's markdown renderer and the loading group's status line, as SearchStateObserver shows them. */
    val textRendererLazy = lazy { LazyServiceProvider(this, 0).invoke() }
    val statusTextLazy = lazy { findViewById<TextView>(R.id.statusTextView) }
    /**
     * From Java these are called by their JvmName, for example emptyGroupView(). Kotlin callers
     * use getEmptyGroup().
     */
    @JvmName("emptyGroupView") fun getEmptyGroup(): Group = emptyGroup
    @JvmName("tipTextViewView") fun getTipTextView(): TextView = tipTextView
    @JvmName("typingAnimationView") fun getTypingAnimation(): LottieAnimationView = typingAnimation
    @JvmName("questionButtonView") fun getQuestionButton(): View = questionButton
    @JvmName("loadingGroupView") fun getLoadingGroup(): Group = loadingGroup
    /**
     * Returns the text of tipTextView, not of answerView.
     */
    fun getAnswerText(): CharSequence? = tipTextView.text

    override fun onClick(v: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when (v?.id) {
            R.id.cancelBtn -> {
                finish()
            }

            R.id.copyTextView -> {
                // For types other than 1, this is the joined textInfos text bindContent stored.
                val clipData = ClipData.newPlainText("copyContent", content)
                val clipboardManager =
                    applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboardManager.setPrimaryClip(clipData)
                Toast.makeText(applicationContext, getString(R.string.toast_copy), Toast.LENGTH_SHORT)
                    .show()
            }

            R.id.editLayout, R.id.adjustBtn -> {
                // Cancels the crop view's pending runnable on its main handler before
                // QuestionActivity opens.
                mCropView.mainHandler.removeCallbacks(mCropView.pendingRunnable);
                val imageUri = cropImageUri
                val intent = Intent(this, QuestionActivity::class.java)
                intent.putExtra("image_crop", imageUri)
                // The answer comes back through requestDataLauncher, not onActivityResult.
                requestDataLauncher.launch(intent)
                overridePendingTransition(0, 0)
            }

            R.id.translateTextView -> {
                // Stays null when textInfos is null or empty. textInfos is passed as it stands
                // either way.
                var language: String? = null
                if (!textInfos.isNullOrEmpty()) {
                    language = textInfos!![0].language
                }

                val intent = Intent(this, TranslateResultActivity::class.java).apply {
                    putParcelableArrayListExtra("translate_content", textInfos)
                    putExtra("language", language)
                }
                startActivity(intent)
                overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Of the answer area, only the typing animation is left visible; the tip, empty group,
     * question button and loading group are hidden.
     */
    fun showLoading() {
        typingAnimation.visibility = View.VISIBLE
        tipTextView.visibility = View.GONE
        emptyGroup.visibility = View.GONE
        questionButton.visibility = View.GONE
        loadingGroup.visibility = View.GONE
        typingAnimation.playAnimation()
    }



    /**
     * Marks the scan finished and cancels the view model's pending job if there is one. Then it
     * dismisses the answer dialog, which does nothing while answerDialog is null.
     */
    override fun dispatch() {
        viewModel.apply {
            isScanFinished = true
            pendingJob?.cancel()
        }
        dismissDialog()
    }


    override fun finish() {
        super.finish()
        // Turns off the closing animation, as the opening transitions here also do.
        overridePendingTransition(0, 0)

    }

    private fun dismissDialog() {
        answerDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        // Type 1 reports page "2" and every other type "4". QuestionActivity reports "3".
        val page = if (searchType == 1) "2" else "4"
        AnalyticsTracker.track("image_search_page_show", hashMapOf("page" to page))
        // This runs 300 ms after every resume, not only the first: an answer on show is reported.
        AppFinderExecutors.mainThreadExecutor.handler.postDelayed(({
            if (tipTextView.visibility == View.VISIBLE) AnalyticsTracker.track("image_search_answer_show", HashMap<String, String>())
        }), 300)
    }

    /**
     * Registered as a field initializer, since registerForActivityResult must be called before the
     * activity is started.
     */
    private val requestDataLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                // The question asked about the picture is searched with it; its answer comes to searchHelper.
                val question = result.data?.getStringExtra("search_question")
                // A cancelled result or a missing question does nothing. An empty question string
                // is still searched.
                if (result.resultCode == RESULT_OK && question != null) {
                    viewModel.searchByQuestion(question, cropImageUri)
                }
            }
}
