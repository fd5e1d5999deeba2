/*
 * One observer class serves several unrelated targets, and kind chooses how the target is cast and
 * how each value is handled. Kind 0 updates the camera flash button. Kind 1 fans a callback
 * producer out to history listeners on their executors. Kind 2 forwards the value to a dispatching
 * function. Kind 3 drives the result page's widgets by content status. Any other kind passes the
 * value to a Listener. Pairing a kind with the wrong target or value type fails with a
 * ClassCastException.
 */
package app.imagesearch

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import app.async.TaskRunner
import app.history.HistoryDao
import app.fenvevik.DispatchingFunction
import app.tasks.CompatToast
import crashlytics.Listener
import com.mi.ai.search.business.imageSearch.ImageSearchCameraActivity
import com.mi.ai.search.business.imageSearch.model.ImageSearchContent
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity
import app.search.FinalCallbackProducer
import render.TextRenderer
import java.util.concurrent.Executor

class SearchStateObserver(
    val target: Any,
    val kind: Int
) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> {
                val iState = value as Int
                val owner = target as ImageSearchCameraActivity
                val flash = owner.findViewById<ImageView>(R.id.camera_flash_btn)
                // Flash state 2 shows the on icon, 1 the auto icon and any other value the off
                // icon, each with a matching content description for accessibility.
                when (iState) {
                    2 -> {
                        flash.setImageResource(R.drawable.mis_camera_flash)
                        flash.contentDescription = owner.getString(R.string.camera_flash_on_content_description)
                    }
                    1 -> {
                        flash.setImageResource(R.drawable.mis_camera_flash_auto)
                        flash.contentDescription = owner.getString(R.string.camera_flash_auto_content_description)
                    }
                    else -> {
                        flash.setImageResource(R.drawable.mis_camera_flash_off)
                        flash.contentDescription = owner.getString(R.string.camera_flash_off_content_description)
                    }
                }
            }
            1 -> {
                val dao = target as HistoryDao
                val search = value as FinalCallbackProducer
                // Copy the listeners under the lock, dispatch outside of it
                val listeners = synchronized(dao.listeners) {
                    HashMap(dao.listeners)
                }
                // Each map value must be an Executor. Every entry gets its own TaskRunner with
                // code 25, carrying the entry and the producer. Listeners added or removed during
                // dispatch do not affect this round.
                for (entry in listeners.entries) {
                    (entry.value as Executor).execute(
                        TaskRunner(25, entry, search)
                    )
                }
            }
            2 -> (target as DispatchingFunction).invoke(value)
            3 -> {
                val state = value as ImageSearchContent?
                val owner = target as ImageSearchResultActivity
                // Widgets update only while the result page is resumed. Status 4 shows loading, 5
                // the rendered answer, 1 the loading tip, 2 an error, 6 the rendered tip in the
                // empty state and 7 the empty state. Null or any other status changes nothing.
                if (owner.lifecycle.currentState == Lifecycle.State.RESUMED) {
                    val status = state?.status
                    if (status == null || status != 4) {
                        // Only the Lazy holders are fetched here. Their values are created on
                        // first access, which happens solely in the branches that use them.
                        val textRendererLazy = owner.textRendererLazy
                        if (status == null || status != 5) {
                            val statusTextLazy = owner.statusTextLazy
                            if (status == null || status != 1) {
                                if (status == null || status != 2) {
                                    if (status == null || status != 6) {
                                        // Status 7 shows the empty group and hides typing and the
                                        // question button, without touching the tip text.
                                        if (status != null && status == 7) {
                                            owner.getEmptyGroup().setVisibility(View.VISIBLE)
                                            owner.getTypingAnimation().setVisibility(View.GONE)
                                            owner.getQuestionButton().setVisibility(View.GONE)
                                        }
                                    } else {
                                        // Null content skips rendering, but the empty group is
                                        // still shown. The tip view's visibility and the loading
                                        // group are left as they are.
                                        state?.content?.let {
                                            (textRendererLazy.value as TextRenderer).render(owner.getTipTextView(), it)
                                        }
                                        owner.getEmptyGroup().setVisibility(View.VISIBLE)
                                        owner.getTypingAnimation().setVisibility(View.GONE)
                                        owner.getQuestionButton().setVisibility(View.GONE)
                                    }
                                } else {
                                    // Status 2 shows an error toast, then reuses the loading group
                                    // to display the no-answer text.
                                    CompatToast.makeText(
                                        owner,
                                        R.string.result_page_load_error_tip,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    owner.getTypingAnimation().setVisibility(View.GONE)
                                    owner.getEmptyGroup().setVisibility(View.GONE)
                                    owner.getQuestionButton().setVisibility(View.GONE)
                                    (statusTextLazy.value as TextView).text = owner.getString(R.string.image_search_result_page_no_answer)
                                    owner.getLoadingGroup().setVisibility(View.VISIBLE)
                                }
                            } else {
                                // Status 1 shows the loading group with the loading tips text.
                                owner.getTypingAnimation().setVisibility(View.GONE)
                                owner.getEmptyGroup().setVisibility(View.GONE)
                                owner.getQuestionButton().setVisibility(View.GONE)
                                (statusTextLazy.value as TextView).text = owner.getString(R.string.image_search_result_page_loading_tips)
                                owner.getLoadingGroup().setVisibility(View.VISIBLE)
                            }
                        } else {
                            // Status 5 is the only branch that shows the tip view and the question
                            // button, and the only one that hides the loading group.
                            state?.content?.let {
                                (textRendererLazy.value as TextRenderer).render(owner.getTipTextView(), it)
                            }
                            owner.getTipTextView().setVisibility(View.VISIBLE)
                            owner.getTypingAnimation().setVisibility(View.GONE)
                            owner.getEmptyGroup().setVisibility(View.GONE)
                            owner.getQuestionButton().setVisibility(View.VISIBLE)
                            owner.getLoadingGroup().setVisibility(View.GONE)
                        }
                    } else {
                        owner.showLoading()
                    }
                }
            }
            else -> (target as Listener).update(value)
        }
    }
}
