/*
 * Shows translation results for text passed in the launching intent. onCreate sets up a
 * transparent status bar with icon contrast matched to light or dark mode, then chooses the input
 * language from the "language" extra or "auto", and the output language from the device locale or
 * "en". It binds the RecyclerView to results, starts the translation, and wires the language rows,
 * swap, retry and back views. requestTranslation shows the loading dialog and launches
 * TranslateTextCoroutine on the IO dispatcher, keeping the job in the view model. dispatch either
 * cancels that job or closes the screen.
 */
package com.mi.ai.search.business.imageSearch.translate

import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity2.BaseActivity
import com.mi.appfinder.R
import app.coroutines.CoroutineLauncher
import kotlinx.coroutines.Dispatchers
import app.loading.Dispatchable
import app.loading.LoadingDialog
import analytics.AnalyticsTracker
import app.tagged.TaggedWrapper
import app.translate.ImageSearchViewModel
import app.translate.TranslateLanguageDialog
import app.translate.TranslateResultClickListener
import app.translate.TranslateResultObserver
import app.translate.TranslateTextCoroutine
import app.translate.TranslationAdapter
import com.mi.ai.search.business.imageSearch.model.TranslationInfo
import app.ui.util.UiUtils
import app.config2.SystemUtil
import androidx.lifecycle.ViewModelProvider

class TranslateResultActivity : BaseActivity(), Dispatchable {
    companion object {
        const val initialFlag: Int = 0
    }

    /**
     * Created with the activity and attached in onCreate to inputLanguage (index 0) and
     * outputLanguage (index 1).
     */
    val sourceLanguageObserver: TranslateResultObserver = TranslateResultObserver(this, 0)
    val targetLanguageObserver: TranslateResultObserver = TranslateResultObserver(this, 1)
    lateinit var viewModel: ImageSearchViewModel
    var resultAdapter: TranslationAdapter? = null
    var languageSelector: TranslateLanguageDialog? = null
    /**
     * Created on the first requestTranslation call and reused afterwards; dispatch dismisses it,
     * so a translation must have been requested before dispatch runs.
     */
    lateinit var mLoadingDialog: LoadingDialog
    lateinit var sourceLanguageLabel: TextView
    lateinit var targetLanguageLabel: TextView
    lateinit var exchange: ImageView
    /**
     * Stays null until the first requestTranslation call, and is then kept so later calls do not
     * attach a second observer to translationResult.
     */
    var translateContentObserver: TranslateResultObserver? = null

    /**
     * This list is handed to the adapter, and dispatch checks whether it is empty to decide
     * between cancelling and finishing.
     */
    val results = arrayListOf<TranslationInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Lets content draw under a transparent status bar, with stable fullscreen layout bits,
        // before the icon colour is chosen below.
        window.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

            decorView.systemUiVisibility = (decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            statusBarColor = Color.TRANSPARENT
            var uiFlag = decorView.systemUiVisibility
            // Dark status bar icons in light mode, light icons otherwise
            (context ?: applicationContext)?.let {
                uiFlag = if (!SystemUtil.isLightMode(it)) {
                    // Applying and with the inverted mask clears only the light-status-bar bit, so
                    // the layout bits set just above stay on.
                    uiFlag and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    uiFlag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
                decorView.systemUiVisibility = uiFlag
            }
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.app_translate_result)

        val intent = intent
        val requestLanguage = intent.getStringExtra("language")
        viewModel = ViewModelProvider(this).get(ImageSearchViewModel::class.java)
        val supportedLanguageCodes = resources.getStringArray(R.array.supported_language_code_list)
        // The extra is accepted only if it appears in supported_language_code_list. For example,
        // "fr" is kept only when that array lists "fr"; a missing or unlisted value becomes
        // "auto".
        if (requestLanguage != null && supportedLanguageCodes.indexOf(requestLanguage) != -1) {
            viewModel.inputLanguage.value = requestLanguage
        } else {
            viewModel.inputLanguage.value = "auto"
        }
        // Only the locale's language code is checked, so the region is ignored: a pt-BR locale
        // tests "pt". An unsupported language falls back to "en".
        if (supportedLanguageCodes.indexOf(resources.configuration.locale.language) != -1) {
            viewModel.outputLanguage.value = resources.configuration.locale.language
        } else {
            viewModel.outputLanguage.value = "en"
        }

        resultAdapter = TranslationAdapter(results).also {
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(this@TranslateResultActivity)
                adapter = it
            }
        }

        // Both languages are already in the view model at this point, before the translation job
        // is launched.
        requestTranslation()

        val inputLanguageSelector = findViewById<View>(R.id.language_row)
        val outputLanguageSelector = findViewById<View>(R.id.language_row2)
        exchange = findViewById<ImageView>(R.id.exchange_button)
        val retry = findViewById<LinearLayout>(R.id.retry)
        val back = findViewById<ImageView>(R.id.btnBack)
        // Turns the back arrow to face the other way in right-to-left layouts.
        if (UiUtils.isRtlLayout()) {
            back.rotation = 180f
        } else {
            back.rotation = 0f
        }
        sourceLanguageLabel = inputLanguageSelector.findViewById(R.id.name)
        targetLanguageLabel = outputLanguageSelector.findViewById(R.id.name)
        // LiveData passes the values set above to these observers once this activity's lifecycle
        // is started.
        viewModel.inputLanguage.observe(this, sourceLanguageObserver)
        viewModel.outputLanguage.observe(this, targetLanguageObserver)

        // A dialog is built only when none exists, and also stores it in languageSelector.
        languageSelector ?: TranslateLanguageDialog(
                this, viewModel, TaggedWrapper(this, 11))
                .also { languageSelector = it }
        // Each listener gets a distinct integer code, paired with the view it is attached to.
        inputLanguageSelector.setOnClickListener(TranslateResultClickListener(this, 0))
        outputLanguageSelector.setOnClickListener(TranslateResultClickListener(this, 1))
        exchange.setOnClickListener(TranslateResultClickListener(this, 2))
        retry.findViewById<TextView>(R.id.retry_btn).text = getString(R.string.app_retry)
        retry.setOnClickListener(TranslateResultClickListener(this, 3))
        back.setOnClickListener(TranslateResultClickListener(this, 4))
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker.track("image_search_page_show", hashMapOf("page" to "5"))
    }

    override fun finish() {
        super.finish()
        // Zero animation resources turn off the exit transition.
        overridePendingTransition(0, 0)
    }

    /**
     * Reads the "translate_content" parcelables and attaches the result observer once. It then
     * shows the loading dialog, clears isCancelled and launches the coroutine in viewModelScope,
     * so the job is also cancelled when the view model is cleared.
     */
    fun requestTranslation() {
        val intent = intent
        // A failure while unparcelling is logged and turns into null. The !! then throws for null,
        // so the intent must carry this extra.
        val textList = try {
            intent.getParcelableArrayListExtra<Parcelable>("translate_content")
        } catch (e: Throwable) {
            Log.e("IntentUtils", "getParcelableArrayListExtra failed on intent $intent")
            null
        }!!
        if (translateContentObserver == null) {
            translateContentObserver = TranslateResultObserver(this, 2).also {
                viewModel.translationResult.observe(this, it)
            }
        }
        if (!::mLoadingDialog.isInitialized) {
            val msg = getString(R.string.app_loading_message)
            mLoadingDialog = LoadingDialog(this, msg, this)
        }
        mLoadingDialog.show()
        viewModel.run {
            // Cleared before each launch so that a cancel flag set by an earlier dispatch does not
            // carry over to the new job.
            isCancelled = false
            job = CoroutineLauncher.launch(viewModelScope, Dispatchers.IO, null, TranslateTextCoroutine(this, textList, null), 2)
        }
    }

    override fun dispatch() {
        // If results are already on screen, the running job is cancelled and only the dialog
        // closes, so the earlier results stay visible. With no results, the activity finishes.
        if (results.isNotEmpty()) {
            viewModel.run {
                isCancelled = true
                job?.cancel(null)
            }
            mLoadingDialog.dismiss()
        } else {
            finish()
        }
    }
}
