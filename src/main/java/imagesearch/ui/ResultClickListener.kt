package imagesearch.ui

import android.content.Intent
import android.view.View
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity

/**
 * The image search result page's answer actions, by kind: 0 asks a question about the picture,
 * 1 translates and 2 copies the recognised text (as the page's own items do), 3 shares the answer,
 * 4 and 5 mark the answer liked or disliked (one at a time). Each click is reported with its kind.
 */
class ResultClickListener(private val kind: Int, private val activity: ImageSearchResultActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        ImageSearchResultActivity.reportAnswerClick(kind.toString())
        when (kind) {
            0 -> activity.onClick(activity.findViewById(R.id.editLayout))
            1 -> activity.onClick(activity.findViewById(R.id.translateTextView))
            2 -> activity.onClick(activity.findViewById(R.id.copyTextView))
            3 -> {
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, activity.getAnswerText())
                activity.startActivity(Intent.createChooser(send, null))
            }
            else -> {
                val model = activity.viewModel
                val liked = kind == 4
                if (liked) model.isAvailable = !model.isAvailable else model.isPending = !model.isPending
                if (liked && model.isAvailable) model.isPending = false
                if (!liked && model.isPending) model.isAvailable = false
                activity.findViewById<View>(R.id.likeBtn).isSelected = model.isAvailable
                activity.findViewById<View>(R.id.dislikeBtn).isSelected = model.isPending
            }
        }
    }
}
