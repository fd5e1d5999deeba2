/*
 * Shows the result of an image search: a thumbnail of the cropped image, a text result built from
 * intent extras, and a bottom sheet of actions. onCreate reads the extras (search type, title,
 * content, image URIs and recognised text blocks) and starts loading the original image into the
 * crop view. It then binds the text and wires the click listeners, and the search type decides
 * which views start visible. Copy, translate and ask clicks go through onClick, and ask launches
 * QuestionActivity for a result. Cancel requests from the crop view reach onCancelRequested, which
 * stops the view model's search job.
 */
package com.mi.appfinder.ui.globalsearch.imagesearch.searchresult

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Q_2
import base.BaseCompatActivity
import callback.IndexedResultCallback
import callback.IndexedRunnable
import camera.CameraCallback
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.d_2
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.imagesearch.crop.cropview.CropImageView
import com.mi.appfinder.ui.globalsearch.imagesearch.model.TextInfo
import com.mi.appfinder.ui.globalsearch.imagesearch.searchresult.behavior.SearchResultBottomSheetBehavior
import com.mi.appfinder.ui.globalsearch.imagesearch.translate.TranslateResultActivity
import compat.IntentCompatUtils
import dialog.CameraResultCallback
import dialog.ImageSearchDialog
import dimens.DisplayUtils
import display.WindowUtils
import lifecycle.LazyViewModelHolder
import loader.CropLoadTask
import runtime.MainHandlerHolder
import searchui.ClickAt
import searchui.TextCopier
import searchui.ViewLookup
import searchui.ViewModelProducer
import settings.MultiInputSettings
import sheet.SheetStateCallback
import stats.Analytics
import theme.AppUtils
import util.DeferredAction
import viewmodel.ImageSearchViewModel

/**
 * Acts as its own click listener for the views wired in onCreate, and as the crop view's cancel
 * listener through CameraResultCallback.
 */
class ImageSearchResultActivity : BaseCompatActivity(), View.OnClickListener, CameraResultCallback {
    @JvmField
    var shareHelper: CameraCallback? = null
    @JvmField
    var textCopier: TextCopier? = null
    @JvmField
    var loadingDialog: ImageSearchDialog? = null
    /**
     * Search type from the "type" extra, 0 when absent: 1 takes the body from the "content" extra,
     * 2 shows the result group and hides the hint, and 3 starts the bottom sheet in state 4.
     */
    @JvmField
    var searchType = 0
    @JvmField
    var resultTitle: String? = null
    /**
     * Text that copy puts on the clipboard; for every type except 1, bindContent replaces it with
     * the joined text blocks.
     */
    @JvmField
    var content: String? = null
    /**
     * Recognised text blocks from the "text_infos" extra; the language of the first block is
     * passed to translation.
     */
    @JvmField
    var textInfos: ArrayList<TextInfo>? = null
    @JvmField
    var originalImageUri: Uri? = null
    /**
     * Image sent to QuestionActivity; it falls back to originalImageUri and is replaced by
     * showCropImage.
     */
    @JvmField
    var cropImageUri: Uri? = null
    lateinit var mCropView: CropImageView
    @JvmField
    var titleView: AppCompatTextView? = null
    @JvmField
    var loadingHolder: View? = null
    lateinit var contentTile: AppCompatTextView
    lateinit var resultContent: AppCompatTextView
    lateinit var smallImageView: AppCompatImageView
    lateinit var mSearchResultBottomSheetBehavior: SearchResultBottomSheetBehavior

    /**
     * Resolved on first access through getViewModel, which casts the held value to
     * ImageSearchViewModel.
     */
    @JvmField
    val viewModelLazy = LazyViewModelHolder(
        ImageSearchViewModel::class,
        ViewModelProducer(1, this),
        ViewModelProducer(0, this),
        ViewModelProducer(2, this)
    )

    // Lazily resolved views; the index selects which view the lookup returns.
    @JvmField
    val resultGroup = DeferredAction.of(ViewLookup(7, this))
    @JvmField
    val answerButton = DeferredAction.of(ViewLookup(12, this))
    @JvmField
    val translateButton = DeferredAction.of(ViewLookup(13, this))
    @JvmField
    val typingAnimation = DeferredAction.of(ViewLookup(0, this))
    @JvmField
    val copyButton = DeferredAction.of(ViewLookup(1, this))
    @JvmField
    val questionButton = DeferredAction.of(ViewLookup(2, this))
    @JvmField
    val backButton = DeferredAction.of(ViewLookup(3, this))
    @JvmField
    val loadingView = DeferredAction.of(ViewLookup(4, this))
    @JvmField
    val retryButton = DeferredAction.of(ViewLookup(5, this))
    @JvmField
    val sendButton = DeferredAction.of(ViewLookup(6, this))
    @JvmField
    val sendTextView = DeferredAction.of(ViewLookup(8, this))
    @JvmField
    val emptyGroup = DeferredAction.of(ViewLookup(9, this))
    @JvmField
    val hintView = DeferredAction.of(ViewLookup(10, this))
    @JvmField
    val footerView = DeferredAction.of(ViewLookup(11, this))

    /**
     * Registered as a field initializer, so registration happens before the activity is started,
     * as activity result registration requires; QuestionActivity's answer arrives at the
     * IndexedResultCallback bound to this activity.
     */
    @JvmField
    val requestDataLauncher = this.registerForActivityResult(
        Q_2(2),
        IndexedResultCallback(
            this,
            26
        )
    )

    public override fun onCreate(savedInstanceState: Bundle?) {
        val window = this.window
        WindowUtils.setupWindow(window)
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.fragment_image_search_result_newui)
        this.searchType = this.getIntent().getIntExtra("type", 0)
        this.resultTitle = this.getIntent().getStringExtra("title")
        this.content = this.getIntent().getStringExtra("content")
        // From API 33 the URIs are read through IntentCompatUtils; older releases use the untyped
        // getParcelableExtra on the same keys.
        if (Build.VERSION.SDK_INT >= 33) {
            this.originalImageUri = IntentCompatUtils.getOriginalImageUri(this.getIntent()) as Uri?
            this.cropImageUri = IntentCompatUtils.getCropImageUri(this.getIntent()) as Uri?
        } else {
            this.originalImageUri = this.getIntent().getParcelableExtra<Uri>("image_original")
            this.cropImageUri = this.getIntent().getParcelableExtra<Uri>("image_crop")
        }

        // Without a separate crop, the original image is shown.
        if (this.cropImageUri == null) {
            this.cropImageUri = this.originalImageUri
        }

        // The crop view loads the original image, not the crop, on its own executor, starting from
        // an empty RectF.
        this.mCropView = this.findViewById<View>(R.id.cropView) as CropImageView
        val cropView = this.mCropView
        val imageUri = this.originalImageUri
        val imageBounds = RectF()
        val task = CropLoadTask(cropView, imageUri, imageBounds, 4)
        cropView.executor.submit(task)
        // Cancel requests from the crop view come back to onCancelRequested.
        this.mCropView.cancelListener = this
        this.contentTile = this.findViewById<View>(R.id.content_title) as AppCompatTextView
        this.resultContent = this.findViewById<View>(R.id.result_content) as AppCompatTextView
        // Text blocks must be read before bindContent, which joins them for every type other than
        // 1.
        this.textInfos = this.getIntent().getParcelableArrayListExtra<TextInfo>("text_infos")
        this.bindContent()
        val backView = this.findViewById<View>(R.id.back)
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (Analytics.isRtl()) {
            backView.rotation = 180.0F
        } else {
            backView.rotation = 0.0F
        }

        backView.setOnClickListener(this)
        this.findViewById<View>(R.id.copy_item).setOnClickListener(this)
        this.findViewById<View>(R.id.translate_item).setOnClickListener(this)
        this.findViewById<View>(R.id.ask_btn).setOnClickListener(this)
        this.findViewById<View>(R.id.crop_ask_btn).setOnClickListener(this)
        val resultGroupView = this.findViewById<View>(R.id.result_group)
        val askBtn = this.findViewById<View>(R.id.ask_btn)
        val cropAskBtn = this.findViewById<View>(R.id.crop_ask_btn)
        this.titleView = this.findViewById<View>(R.id.empty_title) as AppCompatTextView
        this.loadingHolder = this.findViewById(R.id.content_holder)
        this.smallImageView = this.findViewById<View>(R.id.small_image) as AppCompatImageView
        Analytics.setRoundCorner(this.smallImageView, DisplayUtils.dpToPx(4.0F))
        // Type 2 makes the ask button INVISIBLE rather than GONE, so it keeps its space in the
        // layout; only the other types load the small crop thumbnail.
        if (this.searchType == 2) {
            resultGroupView.setVisibility(0)
            (hintView.value as View).setVisibility(8)
            askBtn.setVisibility(View.INVISIBLE)
        } else {
            resultGroupView.setVisibility(8)
            (hintView.value as View).setVisibility(0)
            askBtn.setVisibility(0)
            this.showCropImage(this.cropImageUri)
        }

        this.mSearchResultBottomSheetBehavior =
            SearchResultBottomSheetBehavior.from(this.findViewById<View>(R.id.search_result_container))
        val behavior = this.mSearchResultBottomSheetBehavior
        behavior.stateCallback = SheetStateCallback(this, cropAskBtn, askBtn)
        // Type 3 opens with the sheet set to state 4; other types keep the behavior's initial
        // state.
        if (this.searchType == 3) {
            behavior.setState(4)
        }

        // The loading animation follows layout direction, and the typing animation follows the
        // light or dark theme.
        getTypingView().setAnimation(if (Analytics.isRtl()) "ai_chat_loading_rtl.json" else "ai_chat_loading.json")
        (typingAnimation.value as LottieAnimationView)
            .setAnimation(if (AppUtils.isLightTheme()) "ai_chat_typing_anim.json" else "ai_chat_typing_anim_dark.json")
        getAnswerButton().setOnClickListener(ClickAt(0, this))
        (backButton.value as View).setOnClickListener(ClickAt(1, this))
        (questionButton.value as View).setOnClickListener(ClickAt(2, this))
        (sendTextView.value as TextView).setOnClickListener(ClickAt(3, this))
        getTranslateButton().setOnClickListener(ClickAt(4, this))
        getCopyButton().setOnClickListener(ClickAt(5, this))
        // Selected state is taken from the view model rather than left at the layout default.
        getTranslateButton().setSelected(getViewModel().translateSelected)
        getCopyButton().setSelected(getViewModel().copySelected)
    }

    /**
     * Runs on every resume: it reports a page view with page "2" for type 1 and "4" otherwise,
     * then posts IndexedRunnable 27 to the main handler with a 300 ms delay.
     */
    public override fun onResume() {
        super.onResume()
        val map = ArrayMap<String, String>()
        map.put("page", if (this.searchType == 1) "2" else "4")
        map.put("picture_search_entry_style", MultiInputSettings.getEntryStyle().toString())
        Analytics.trackEvent("image_search_page_show", map)
        val handler = MainHandlerHolder.instance.handler
        handler.postDelayed(IndexedRunnable(this, 27), 300L)
    }

    /**
     * Stores the URI so a later ask click sends this same image, and clears the old drawable
     * before the new load is started.
     */
    fun showCropImage(cropImageUri: Uri?) {
        this.cropImageUri = cropImageUri
        Log.i("ImageSearchResultActivity", "showCropImage: " + cropImageUri)
        this.smallImageView.setImageDrawable(null)
        d_2.P(this, cropImageUri, this.smallImageView)
    }

    /**
     * The title view is shown only for a non-empty title; for type 1 the body is the "content"
     * extra as given, otherwise it is rebuilt from textInfos.
     */
    fun bindContent() {
        val title = this.resultTitle
        this.contentTile.setVisibility(if (title != null && title.length != 0) 0 else 8)
        this.contentTile.setText(this.resultTitle)
        val resultView = this.resultContent
        var text: String? = null
        if (this.searchType == 1) {
            text = this.content
        } else {
            // Joins the recognised text blocks line by line and keeps the result as content.
            val infos: ArrayList<TextInfo>? = this.textInfos
            if (infos != null && !infos.isEmpty()) {
                for (textInfo in infos) {
                    // For the texts "", "A" and "B" the result is "A\nB": the empty first entry
                    // leaves text empty, so "A" replaces it instead of being appended. With null
                    // or empty textInfos, both text and content end up null.
                    if (text != null && text.length != 0) {
                        text = text + "\n" + textInfo.text
                        continue
                    }
                    text = textInfo.text
                }
            }
            this.content = text
        }

        resultView.setText(text)
    }

    /**
     * Switches to the typing animation and hides the other result views before starting it.
     */
    fun showLoadingState() {
        getTypingView().setVisibility(0)
        getResultTextView().setVisibility(8)
        getResultGroup().setVisibility(8)
        getAnswerButton().setVisibility(8)
        getEmptyGroup().setVisibility(8)
        getTypingView().e()
    }

    /**
     * Sets the view model's cancelled flag before cancelling its search job; the loading dialog is
     * dismissed even when no job exists.
     */
    override fun onCancelRequested() {
        val viewModel = getViewModel()
        viewModel.cancelled = true
        val job = viewModel.searchJob
        if (job != null) {
            job.cancel(null)
        }
        dismissLoadingDialog()
    }

    /**
     * Turns off the exit animation for every finish, including the one from the back button.
     */
    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, 0)
    }

    override fun onClick(v: View?) {
        val id = if (v != null) v.getId() else null
        if (id != null && id == R.id.back) {
            this.finish()
        } else if (id != null && id == R.id.copy_item) {
            // The copied text is content, which is null when no text block was recognised.
            val text = ClipData.newPlainText("copyContent", this.content)
            val clipboard = this.getApplicationContext().getSystemService("clipboard")
            (clipboard as ClipboardManager).setPrimaryClip(text)
            Toast.makeText(
                this.getApplicationContext(),
                this.getString(R.string.copy_text_success),
                Toast.LENGTH_SHORT
            )
                .show()
        } else if (id != null && id == R.id.translate_item) {
            // Only the first text block supplies the language, which stays null when there are no
            // blocks.
            var language: String? = null
            val infos = this.textInfos
            if (infos != null && !infos.isEmpty()) {
                language = infos[0].language
            }

            val intent = Intent(this, TranslateResultActivity::class.java)
            intent.putParcelableArrayListExtra("translate_content", this.textInfos)
            intent.putExtra("language", language)
            this.startActivity(intent)
            this.overridePendingTransition(0, 0)
        } else if (id != null && id == R.id.ask_btn || id != null && id == R.id.crop_ask_btn) {
            val cropUri: Uri? = this.cropImageUri
            val launcher = this.requestDataLauncher
            val intent = Intent(this, QuestionActivity::class.java)
            intent.putExtra("image_crop", cropUri)
            launcher.launch(intent)
            this.overridePendingTransition(0, 0)
        }
    }

    fun getViewModel(): ImageSearchViewModel {
        return this.viewModelLazy.value as ImageSearchViewModel
    }

    fun getCopyButton(): View {
        return copyButton.value as View
    }

    fun getResultTextView(): TextView {
        return answerButton.value as TextView
    }

    fun getAnswerButton(): View {
        return retryButton.value as View
    }

    fun getEmptyGroup(): Group {
        return emptyGroup.value as Group
    }

    fun getResultGroup(): Group {
        return resultGroup.value as Group
    }

    fun getTranslateButton(): View {
        return translateButton.value as View
    }

    fun getTypingView(): LottieAnimationView {
        return loadingView.value as LottieAnimationView
    }

    /**
     * Does nothing when no dialog has been set.
     */
    fun dismissLoadingDialog() {
        val dialog = this.loadingDialog
        if (dialog != null) {
            dialog.dismiss()
        }
    }

    /**
     * Sends an answer click event; the map accepts a null type value.
     */
    companion object {
        @JvmStatic
        fun reportAnswerClick(type: String?) {
            val map = LinkedHashMap<String, String?>()
            map["type"] = type
            Analytics.trackClickEvent("image_search_answer_click", map)
        }
    }
}
