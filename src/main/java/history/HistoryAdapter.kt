/*
 * Binds saved answer sessions to history rows and handles taps on them. In normal mode, a tap
 * loads the session's dialogues in a database transaction, converts them and posts them to the
 * shared view model so the last result is shown. In edit mode, a tap toggles the row's selected
 * flag instead. Selection changes are reported through selectionListener as a count. inEditMode,
 * set from the panel, decides the margins and whether the select icon shows in each bound row.
 * Each bind renders the question or first picked file, the answer through textRenderer, and a
 * relative day label.
 */
package history

import analytics.AnalyticsTracker
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.dispatch2.AppUtils
import app.image.ImageUtils
import app.tabs.PreferenceHolder
import common.KeyedCallable
import com.mi.ai.search.R
import com.mi.ai.search.business.answers.AlteFenViewModel
import com.mi.ai.search.business.answers.bean.AlteFenBean
import com.mi.ai.search.business.answers.bean.AlteFenTableBean
import com.mi.ai.search.business.answers.bean.AlteFenResult
import com.mi.ai.search.business.answers.database.AlteFenDialogueDB_Impl
import app.finder.base.BaseFinderAdapter
import app.finder.base.ItemViewHolder
import render.TextRenderer
import plugin.ComponentModule
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class HistoryAdapter(
    context: Context,
    val viewModel: AlteFenViewModel
) : BaseFinderAdapter<AlteFenBean>(2131624186, context, null) {

    /**
     * Changed by HistoryPanel and HistoryActionListener; each change is followed by
     * notifyDataSetChanged so that bound rows pick up the new margins and icon visibility.
     */
    var inEditMode = false
    /** Told the number of selected items whenever the selection changes. */
    var selectionListener: ((Int) -> Unit)? = null
    /**
     * Built once in init and reused for every row's answer text.
     */
    val textRenderer: TextRenderer

    init {
        val builder = PreferenceHolder(context)
        builder.addPlugin(ComponentModule())
        builder.addPlugin(ComponentModule())
        textRenderer = builder.build()
    }

    /**
     * adapter is the instance passed from the row click listener. If it or the item at position is
     * null, the call ends without effect.
     */
    fun onItemClick(adapter: BaseFinderAdapter<AlteFenBean>?, position: Int) {
        val item = adapter?.getItem(position) ?: return
        
        if (inEditMode) {
            // In Edit Mode, selecting an item toggles its selection
            item.selected = !item.selected
            // Counts across the whole list, not just the toggled row; for example, turning on a
            // third row while two are selected reports 3.
            val selectedCount = dataList.count { it.selected }
            selectionListener?.invoke(selectedCount)
            notifyDataSetChanged() // Trigger item re-render to change icon
            return
        }

        // Normal Mode, click loads the session
        val sessionId = item.sessionId ?: return
        
        // The lookup runs through executeTransaction with a KeyedCallable for the DAO and session
        // id. A missing database or DAO yields null, which is passed on to convertTableBeans.
        val dialogues = ImageUtils.dialogueDb?.dialogueDao()?.let { dao ->
            AppUtils.executeTransaction(dao.database as AlteFenDialogueDB_Impl, true, false, KeyedCallable(dao, sessionId))
        } as List<*>?
        
        val result = ImageUtils.convertTableBeans(dialogues as List<AlteFenTableBean>?)
        
        viewModel.let {
            // A null or empty conversion leaves the view model untouched, but the click is still
            // tracked below.
            if (!result.isNullOrEmpty()) {
                it.isGenerating = true
                // The last converted bean supplies the conversation id and current result.
                val lastBean = result.last()
                it.conversationId = lastBean.sessionId
                it.currentResult = lastBean.result
                it.setState(3)
                // The fields above are set before postValue, so observers already see them when
                // the posted list arrives on the main thread.
                it.answersLiveData.postValue(result)
            }
            
            // Analytics
            val y = it.outputChannel
            val question = item.question
            val map = HashMap<String, String?>()
            map["output_channel"] = y
            // A null or empty question is sent as an empty query, so the key is always present.
            if (question != null && question.isNotEmpty()) {
                map["query"] = question
            } else {
                map["query"] = ""
            }
            AnalyticsTracker.track("ai_answer_history_item_click", map)
        }
    }

    override fun bindItem(holder: ItemViewHolder?, item: AlteFenBean) {
        val bean: AlteFenBean? = item
        holder?.itemView?.let { view ->
            
            // Adjust Margin for Title based on EditMode
            view.findViewById<View>(R.id.title_container)?.let { titleContainer ->
                val lp = titleContainer.layoutParams as ConstraintLayout.LayoutParams
                // Recycled row views keep their previous layout params, so the margin is set in
                // both modes rather than only in edit mode.
                if (inEditMode) {
                    lp.marginEnd = titleContainer.context.resources.getDimensionPixelSize(R.dimen.edit_title_margin_end)
                } else {
                    lp.marginEnd = 0
                }
                titleContainer.layoutParams = lp
            }
            
            val questionText = view.findViewById<TextView>(R.id.question)
            val pickContainer = view.findViewById<View>(R.id.question_pick_file_container)
            val fileIcon = pickContainer.findViewById<ImageView>(R.id.iv_file_icon)
            val fileName = pickContainer.findViewById<TextView>(R.id.mFileNameView)
            
            if (bean != null) {
                // Precedence is a non-empty question first, then the first picked file, then an
                // empty question line.
                if (!TextUtils.isEmpty(bean.question)) {
                    questionText.text = bean.question
                    questionText.visibility = View.VISIBLE
                    pickContainer.visibility = View.GONE
                } else if (bean.pickFileBean?.fileList?.size ?: 0 > 0) {
                    questionText.visibility = View.GONE
                    pickContainer.visibility = View.VISIBLE
                    
                    // Only the first file is shown. The size check above guarantees that index 0
                    // exists and pickFileBean is non-null.
                    val file = bean.pickFileBean!!.fileList[0]
                    if (!TextUtils.isEmpty(file.fileName)) {
                        fileName.text = file.fileName
                    } else {
                        // Without a stored name, the last segment of the uri path is used (for
                        // example, /x/y/report.pdf gives report.pdf). If that is empty, the whole
                        // path is shown.
                        val path = file.uri?.path
                        val name = if (path != null) {
                            File(path).name
                        } else null
                        fileName.text = if (TextUtils.isEmpty(name)) file.uri?.path else name
                    }
                    
                    val mime = file.mimeType
                    // Checks run in order on substrings of the mime type, so the first match wins.
                    // For example, application/pdf picks the pdf icon, while a null or unmatched
                    // type falls back to the image icon.
                    val iconRes = when {
                        mime?.contains("pdf") == true -> R.drawable.ic_pdf
                        mime?.contains("txt") == true -> R.drawable.ic_txt
                        mime?.contains("doc") == true -> R.drawable.ic_word
                        mime?.contains("video") == true -> R.drawable.ic_video
                        mime?.contains("audio") == true -> R.drawable.ic_audio
                        mime?.contains("image") == true -> R.drawable.ic_image
                        else -> R.drawable.ic_image
                    }
                    fileIcon.setImageResource(iconRes)
                } else {
                    questionText.text = ""
                    questionText.visibility = View.VISIBLE
                    pickContainer.visibility = View.GONE
                }
            }
            
            val answerView = view.findViewById<TextView>(R.id.answer)
            if (answerView != null) {
                val text = if (bean != null) {
                    // A null result gives an empty string; otherwise trailing newlines are
                    // trimmed, so "Hi\n\n" renders as "Hi".
                    bean.result.value?.result.let {
                        if (it != null) {
                            it.trimEnd('\n')
                        } else ""
                    }
                } else ""
                
                textRenderer.render(answerView, text)
                // Setting no movement method after rendering removes any the renderer installed,
                // so the answer text does not handle scrolling or link touches itself.
                answerView.setMovementMethod(null)

                // Adjust Margin for Answer View based on EditMode
                val lp = answerView.layoutParams as ConstraintLayout.LayoutParams
                if (inEditMode) {
                    lp.marginEnd = answerView.context.resources.getDimensionPixelSize(R.dimen.edit_title_margin_end)
                } else {
                    lp.marginEnd = 0
                }
                answerView.layoutParams = lp
            }
            
            val timeView = view.findViewById<TextView>(R.id.main_time)
            if (timeView != null && bean != null) {
                val time = bean.time
                var timeString = ""
                // A time of 0 or less leaves the label empty, and the empty string still
                // overwrites text left by a recycled row.
                if (time > 0) {
                    val date = Date(time)
                    val currentCalendar = Calendar.getInstance()
                    val dateCalendar = Calendar.getInstance().apply { this.time = date }
                    
                    // Within the same year, a
                    // difference of 0 means today and 1 means yesterday. Anything else, future
                    // dates included, uses month-day format. Dec 31 seen on Jan 1 falls to the
                    // full date format.
                    if (dateCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)) {
                        when (currentCalendar.get(Calendar.DAY_OF_YEAR) - dateCalendar.get(Calendar.DAY_OF_YEAR)) {
                            0 -> timeString = context.resources.getString(R.string.history_time_today)
                            1 -> timeString = context.resources.getString(R.string.history_time_yesterday)
                            else -> timeString = SimpleDateFormat(context.getString(R.string.history_time_format_md), Locale.getDefault()).format(date)
                        }
                    } else {
                        timeString = SimpleDateFormat(context.getString(R.string.history_time_format_ymd), Locale.getDefault()).format(date)
                    }
                }
                timeView.text = timeString
            }
            
            // Selection Icon
            val selectionIcon = view.findViewById<View>(R.id.btn_select)
            if (selectionIcon != null) {
                if (inEditMode) {
                    selectionIcon.visibility = View.VISIBLE
                } else {
                    selectionIcon.visibility = View.GONE
                }
                // Selection is reapplied on every bind because the row view may be recycled from
                // another item.
                selectionIcon.isSelected = bean?.selected ?: false
            }
            // A tap on the row goes to onItemClick with the row's current position.
            view.setOnClickListener {
                // The position is read at click time and is negative while the row has no adapter
                // position, in which case the tap is ignored.
                val position = holder?.bindingAdapterPosition ?: -1
                if (position >= 0) onItemClick(this, position)
            }
        }
    }
    
    /**
     * Clears every flag and reports 0. It is called by exitEditMode and by the select-all toggle.
     */
    fun clearSelection() {
        dataList.forEach { it.selected = false }
        selectionListener?.invoke(0)
        notifyDataSetChanged()
    }
}
