package upload

import androidx.lifecycle.viewModelScope
import app.upload.uploadFileTask
import com.mi.ai.search.business.answers.AlteFenViewModel
import com.mi.ai.search.business.answers.AnswerRequestCallback
import com.mi.ai.search.business.answers.bean.PickFileBean
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Uploads the file picked for a question before the question is sent (uploadFileTask); random
 * holds the uploads in flight. The callback gets false when the upload can't be started.
 */
class FileUploader(private val viewModel: AlteFenViewModel) {
    @JvmField
    val random = CompositeDisposable()
    private var job: Job? = null

    fun upload(bean: PickFileBean, callback: AnswerRequestCallback) {
        job = viewModel.viewModelScope.launch(Dispatchers.IO) {
            try {
                uploadFileTask(bean, this@FileUploader, callback)
            } catch (e: Exception) {
                callback.invoke(false)
            }
        }
    }

    fun cancel() {
        job?.cancel()
        random.clear()
    }
}
