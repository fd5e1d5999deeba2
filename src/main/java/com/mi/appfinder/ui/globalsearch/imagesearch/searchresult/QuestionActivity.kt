/*
 * Asks the user for a question about the cropped image and returns it to the caller. onCreate
 * reads the crop URI, shows it as a rounded thumbnail and focuses the edit text, and
 * afterTextChanged shows or hides the clear button as the user types. When the keyboard search
 * action fires, the text goes back as the "search_question" extra with RESULT_OK and the activity
 * finishes. Back finishes without setting a result.
 */
package com.mi.appfinder.ui.globalsearch.imagesearch.searchresult

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import base.BaseCompatActivity
import com.bumptech.glide.d_2
import com.mi.appfinder.R
import com.mi.appfinder.ui.globalsearch.searchBar.ExtendedEditText
import compat.IntentCompatUtils
import dimens.DisplayUtils
import searchui.QuestionViewLookup
import settings.MultiInputSettings
import stats.Analytics
import util.DeferredAction

class QuestionActivity : BaseCompatActivity(), View.OnClickListener, TextView.OnEditorActionListener, TextWatcher {
    @JvmField
    var imageCropUri: Uri? = null
    @JvmField
    val searchEditText = DeferredAction.of(QuestionViewLookup(this, 0))
    @JvmField
    val clearButton = DeferredAction.of(QuestionViewLookup(this, 1))

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.fragment_image_search_question)
        // From API 33 the URI is read through IntentCompatUtils; older releases read the
        // "image_crop" extra directly.
        this.imageCropUri =
            if (Build.VERSION.SDK_INT >= 33) IntentCompatUtils.getCropImageUri(this.getIntent()) as Uri? else this.getIntent()
                .getParcelableExtra<Uri>("image_crop")
        val smallImageView = this.findViewById<View>(R.id.question_image) as AppCompatImageView
        Analytics.setRoundCorner(smallImageView, DisplayUtils.dpToPx(4.0F))
        d_2.P(this, this.imageCropUri, smallImageView)
        val backView = this.findViewById<View>(R.id.question_back)
        if (Analytics.isRtl()) {
            backView.rotation = 180.0F
        } else {
            backView.rotation = 0.0F
        }

        backView.setOnClickListener(this)
        (clearButton.value as View).setOnClickListener(this)
        val editText = searchEditText.value as ExtendedEditText
        editText.setOnEditorActionListener(this)
        editText.addTextChangedListener(this)
        editText.requestFocus()
        (clearButton.value as View)
            .setContentDescription(this.getApplicationContext().getString(R.string.clear))
    }

    override fun finish() {
        super.finish()
        this.overridePendingTransition(0, 0)
    }

    override fun onClick(v: View?) {
        val id: Int? = if (v != null) v.getId() else null
        if (id != null && id == R.id.question_back) {
            this.finish()
        } else {
            // Setting empty text fires afterTextChanged, which then hides the clear button.
            if (id != null && id == R.id.clear) {
                (searchEditText.value as ExtendedEditText).setText("")
            }
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Action 3 is EditorInfo.IME_ACTION_SEARCH and -1 is RESULT_OK; the text is returned even
        // when it is empty.
        if (actionId == 3) {
            val intent = Intent()
            intent.putExtra(
                "search_question", (searchEditText.value as ExtendedEditText).getText().toString()
            )
            this.setResult(-1, intent)
            this.finish()
        }

        // Returns false in every case, so the action is never reported as consumed.
        return false
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * The button is hidden only for empty text; a null Editable leaves it visible.
     */
    override fun afterTextChanged(s: Editable?) {
        val clearView = clearButton
        if (s != null && s.length == 0) {
            (clearView.value as View).setVisibility(8)
        } else {
            (clearView.value as View).setVisibility(0)
        }
    }

    /**
     * Page "3" sets this screen apart from the result activity's pages "2" and "4" in the same
     * event.
     */
    public override fun onResume() {
        super.onResume()
        val map = ArrayMap<String, String>()
        map.put("page", "3")
        map.put("picture_search_entry_style", MultiInputSettings.getEntryStyle().toString())
        Analytics.trackEvent("image_search_page_show", map)
    }
}
