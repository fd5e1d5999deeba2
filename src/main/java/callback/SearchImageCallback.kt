package callback

import androidx.lifecycle.viewModelScope
import app.imagesearch2.ImageSearchTask
import app.imagesearch2.ImageSearchViewModel
import app.imagesearch2.SearchCallback
import com.mi.ai.search.business.imageSearch.model.ImageSearchContent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The image search's upload callback: the uploaded picture's file uri is kept on the view model
 * (for questions about the same picture) and the search of searchType runs on it; a failed upload
 * (null) posts status 1.
 */
class SearchImageCallback : SearchCallback {
    var searchType = 0
    var requestStartTime = 0L
    var viewModel: ImageSearchViewModel? = null

    override fun onStart() {}

    override fun onResult(result: String?) {
        val model = viewModel ?: return
        if (result == null) {
            model.imageSearchResult.value = ImageSearchContent(1, null, null, null)
            model.reportRequestFail(searchType, 1)
            return
        }
        model.uploadedFileUri.postValue(result)
        model.searchJob = model.viewModelScope.launch(Dispatchers.IO) {
            ImageSearchTask(model, searchType, result, requestStartTime, null).invokeSuspend(Unit)
        }
    }
}
