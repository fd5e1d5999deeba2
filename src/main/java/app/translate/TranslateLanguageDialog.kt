/*
 * Runs the bottom sheet where the source and target languages are picked. onCreate loads the
 * language codes and calls setupViews, which binds views, registers both LanguageObservers and
 * builds a LanguageAdapter for the edited tab. DialogClickListener calls setupViews again on each
 * tab switch or swap. show() resets the working pair from the confirmed languages and rebuilds the
 * adapter, so choices left behind by a cancel are dropped.
 */
package app.translate

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config2.SystemUtil
import app.dialog3.ActivityDialog
import app.tagged.TaggedWrapper
import com.mi.ai.search.business.imageSearch.translate.TranslateResultActivity

/**
 * TranslateLanguageDialog presents a dialog at the bottom of the screen that allows the user to select
 * input and output languages for translation. It supports switching languages and
 * starts the translation when the selection is confirmed.
 *
 * @param activity The TranslateResultActivity instance hosting the dialog.
 * @param viewModel The ImageSearchViewModel holding the selected languages.
 * @param host Wraps the activity whose translation is started on confirm.
 */
class TranslateLanguageDialog(
    val activity: TranslateResultActivity,
    val viewModel: ImageSearchViewModel,
    val host: TaggedWrapper
) : ActivityDialog(activity, R.style.Theme_MiuiAnimBody) {

    /**
     * Assigned in setupViews; reading them before that has run throws.
     */
    lateinit var mfromLanguage: View
    lateinit var mtoLanguage: View
    lateinit var rec: RecyclerView
    lateinit var fText: TextView
    lateinit var tText: TextView
    lateinit var exchange: ImageView

    /**
     * Filled once from the string array in onCreate and never trimmed, so the target list is
     * always built from a copy.
     */
    val languages = ArrayList<String>()
    /**
     * Kept as single instances so the observe calls repeated by setupViews reuse the same
     * observer, which LiveData ignores when it is already registered with the same owner.
     */
    val fromObserver = LanguageObserver(this, 0)
    val toObserver = LanguageObserver(this, 1)

    /**
     * Colors the first view blue and the second black or white depending on the theme.
     */
    fun highlightSelected(selectedView: View, unselectedView: View) {
        selectedView.findViewById<TextView>(R.id.item_text).setTextColor(Color.parseColor("#3482FF"))
        selectedView.findViewById<ImageView>(R.id.item_image).setColorFilter(Color.parseColor("#3482FF"))
        val unselectedText = unselectedView.findViewById<TextView>(R.id.item_text)
        unselectedText.setTextColor(
            if (SystemUtil.isLightMode(activity)) Color.parseColor("#000000") else Color.parseColor("#FFFFFF")
        )
        unselectedView.findViewById<ImageView>(R.id.item_image).setColorFilter(
            if (SystemUtil.isLightMode(activity)) Color.parseColor("#000000") else Color.parseColor("#FFFFFF")
        )
    }

    fun setupViews() {
        window?.apply {
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
            setGravity(Gravity.BOTTOM)
        }
        // Back presses and outside touches do not close the sheet, so it closes only through
        // cancel or confirm.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        rec = findViewById(R.id.language_recyclerview)
        mfromLanguage = findViewById(R.id.from_language)
        mtoLanguage = findViewById(R.id.to_language)
        exchange = findViewById(R.id.exchange_language)
        val cancelButton: Button = findViewById(R.id.cancel)
        val confirmButton: Button = findViewById(R.id.confirm)
        fText = mfromLanguage.findViewById(R.id.item_text)
        tText = mtoLanguage.findViewById(R.id.item_text)

        rec.setLayoutManager(LinearLayoutManager(context))

        viewModel.getSearchResult().observe(activity, fromObserver)
        viewModel.getLoadingState().observe(activity, toObserver)

        if (viewModel.isInitialized()) {
            highlightSelected(mfromLanguage, mtoLanguage)
            rec.setAdapter(LanguageAdapter(languages, viewModel))
        } else {
            highlightSelected(mtoLanguage, mfromLanguage)
            // The target list is a copy without the first entry, so the target can never be that
            // entry. The empty check keeps removeAt from throwing.
            val newList = languages.clone() as ArrayList<String>
            if (!newList.isEmpty()) {
                newList.removeAt(0)
            }
            rec.setAdapter(LanguageAdapter(newList, viewModel))
        }

        if (viewModel.isInitialized()) {
            // Scrolls to the confirmed value, not the working one.
            rec.scrollToPosition(languages.indexOf(viewModel.getInputLanguage().value))
        } else {
            // Minus one because the target list lacks the first entry: a target at index 5 in
            // languages is row 4 here.
            rec.scrollToPosition(languages.indexOf(viewModel.getOutputLanguage().value) - 1)
        }

        exchange.setOnClickListener(DialogClickListener(this, 0))
        mfromLanguage.setOnClickListener(DialogClickListener(this, 1))
        mtoLanguage.setOnClickListener(DialogClickListener(this, 2))
        confirmButton.setOnClickListener(DialogClickListener(this, 3))
        cancelButton.setOnClickListener(DialogClickListener(this, 4))
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before setupViews looks up its views.
        setContentView(R.layout.translate_language)
        for (language in activity.getResources().getStringArray(R.array.ai_search_translate_languages)) {
            languages.add(language)
        }
        setupViews()
    }

    public override fun show() {
        // The code below uses rec and the tab views, so onCreate must have run by this point.
        super.show()
        // Start again from the confirmed input and output languages
        viewModel.getSearchResult().setValue(viewModel.getInputLanguage().value)
        viewModel.getLoadingState().setValue(viewModel.getOutputLanguage().value)

        // A new adapter is needed because LanguageAdapter reads the selected row from the view
        // model only in its constructor, and setValue has just changed that value.
        if (viewModel.isInitialized()) {
            highlightSelected(mfromLanguage, mtoLanguage)
            rec.setAdapter(LanguageAdapter(languages, viewModel))
        } else {
            highlightSelected(mtoLanguage, mfromLanguage)
            val newList = languages.clone() as ArrayList<String>
            if (!newList.isEmpty()) {
                newList.removeAt(0)
            }
            rec.setAdapter(LanguageAdapter(newList, viewModel))
        }
    }
}
