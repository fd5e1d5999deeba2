/*
 * Lets the user type a question about the cropped image and returns it to the screen that started
 * this activity. onCreate loads the thumbnail from the crop URI, wires the cancel and clear
 * buttons, and attaches the editor-action and text listeners to the input field. The keyboard's
 * search action puts the text under "search_question" with RESULT_OK and finishes. Cancel finishes
 * without calling setResult, so the caller receives RESULT_CANCELED. afterTextChanged shows the
 * clear button only while there is text, and h applies the top inset as a margin on contentLayout.
 */
package com.mi.ai.search.business.imageSearch.searchresult

import analytics.AnalyticsTracker
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.config2.DensityUtil
import app.tasks.RoundedOutlineProvider
import app.ui.util.UiUtils
import com.mi.ai.search.business.imageSearch.View.ExtendedEditText
import compat.IntentCompat
import miuix.appcompat.app.EdgeToEdgeActivity

class QuestionActivity: EdgeToEdgeActivity(), View.OnClickListener,
    TextView.OnEditorActionListener, TextWatcher{

    private var imageUri: Uri? = null
    private var contentLayout: View? = null

    companion object{
        const val DEFAULT_CODE = 0
    }

    private val inputEditText by lazy {  findViewById<ExtendedEditText>(R.id.inputEditText) }
    private val clearView by lazy {  findViewById<View>(R.id.clearView) }

    /**
     * Only the search action does anything, and even empty text is returned. False is returned in
     * every case, so the action is never reported as consumed.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            val data = Intent() // 创建 Intent 来携带数据

            // 搜索框的输入数据
            val searchData = inputEditText.text.toString()
            data.putExtra("search_question", searchData) // 传递搜索框的数据

            setResult(RESULT_OK, data) // 设置结果码和数据

            finish()
        }
        return false
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    /**
     * The top margin follows insets.top, or 0 when insets are null, and is set only when the
     * params are MarginLayoutParams. contentLayout stays null until the end of onCreate, so
     * earlier calls change nothing.
     */
    override fun h(insets: Rect?) {
        super.h(insets)
        val tempLayoutParams = contentLayout?.layoutParams
        val layoutParams: ViewGroup.MarginLayoutParams? =
            if (tempLayoutParams is ViewGroup.MarginLayoutParams) tempLayoutParams else null
        layoutParams?.topMargin = insets?.top ?: 0
        contentLayout?.layoutParams = layoutParams

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        // A null Editable counts as non-empty and shows the clear button.
        if (s?.isEmpty() == true){
            clearView.visibility = View.GONE
        }else{
            clearView.visibility = View.VISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        // On SDK 33 and up, the URI is read through IntentCompat; older versions read the
        // "image_crop" parcelable.
        imageUri = if (Build.VERSION.SDK_INT >= 33) {
            IntentCompat.getCropUri(intent)
        } else {
            intent.getParcelableExtra<Uri>("image_crop")
        }
        val imageView = findViewById<AppCompatImageView>(R.id.questionImageView)
        // A missing view or a negative pixel radius skips the rounded clipping.
        imageView?.run {
            val radius = DensityUtil.dpToPx(4f)
            if (radius < 0) return@run // The radius can't be negative.
            outlineProvider = RoundedOutlineProvider(radius, 4)
            clipToOutline = true
        }
        // The same error drawable is passed for both image arguments.
        UiUtils.loadImageForActivity(this, imageUri, imageView,R.drawable.bg_image_error_for_question, R.drawable.bg_image_error_for_question)

        val cancelBtn = findViewById<View>(R.id.questionCancelBtn)
        if (UiUtils.isRtlLayout()) cancelBtn.rotation = 180f else cancelBtn.rotation = 0f
        cancelBtn.setOnClickListener(this)
        clearView.setOnClickListener(this)
        inputEditText.setOnEditorActionListener(this)
        inputEditText.addTextChangedListener(this)
        // Focus starts in the input field.
        inputEditText.requestFocus()
        clearView.contentDescription = applicationContext.getString(R.string.content_desc_clear)
        contentLayout = findViewById<View>(R.id.contentLayout)
        supportActionBar?.hide()


    }

    override fun onResume() {
        super.onResume()
        // The question screen reports page "3".
        AnalyticsTracker.track("image_search_page_show", hashMapOf("page" to "3"))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.questionCancelBtn -> {
                finish()
            }
            R.id.clearView ->{
                // The change fires afterTextChanged, which hides the clear button again.
                inputEditText.setText("")
            }
        }
    }
}
