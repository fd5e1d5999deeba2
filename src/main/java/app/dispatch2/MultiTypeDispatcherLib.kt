/*
 * Handles a returned activity result. When the result succeeded and carries a non-empty
 * "search_question" extra, it resets the image search result screen and starts a new question
 * search over the same cropped image, shown through a question observer.
 */
package app.dispatch2

import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.imagesearch.SearchStateObserver
import app.theme.ThemeUtils
import com.mi.ai.search.business.imageSearch.searchresult.ImageSearchResultActivity

/**
 * The activity-result role of MultiTypeDispatcher: another image search
 * result screen's handling of the question QuestionActivity returns. Nothing registers a
 * MultiTypeDispatcher for an activity result (the built screen handles it itself). Kept here whole,
 * left out of the build.
 */
class MultiTypeDispatcherLib(val target: Any, val kind: Int) :
    ActivityResultCallback<Any?> {

  override fun onActivityResult(o: Any?) {
    val result = o as ActivityResult
    // -1 is Activity.RESULT_OK; any other code, a missing intent, or a null or empty question
    // leaves the screen untouched.
    if (result.resultCode == -1) {
      val data = result.data
      if (data != null) {
        val stringExtra = data.getStringExtra("search_question")
        if (stringExtra != null && !stringExtra.isEmpty()) {
          val activity = target as ImageSearchResultActivity
          activity.dismissDialog()
          activity.showLoading()
          activity.searchType = 3
          // The view model's searching and showResult flags and the like and dislike buttons are
          // cleared so that nothing from the previous answer carries over to this question.
          activity.viewModel.searching = false
          activity.viewModel.showResult = false
          activity.getLikeButton().setSelected(false)
          activity.getDislikeButton().setSelected(false)
          activity.mSearchResultBottomSheetBehavior.setState(3)
          activity.mSearchQuestion.setText(stringExtra)
          activity.mSearchQuestion.setTextColor(
            if (ThemeUtils.isLightMode(activity)) -16777216 else -1
          )
          activity.mQuestionResultView.setVisibility(View.VISIBLE)
          // The observer is created once and reused; LiveData ignores a second observe call with
          // the same observer and owner, so repeated questions do not stack observers.
          if (activity.mImageSearchQuestionObserver == null) {
            activity.mImageSearchQuestionObserver =
              SearchStateObserver(
                activity,
                3,
              )
          }
          activity.viewModel
            .queryLiveData
            .observe(
              activity,
              activity.mImageSearchQuestionObserver!!,
            )
          activity.viewModel.search(stringExtra, activity.cropImageUri)
        }
      }
    }
  }
}
