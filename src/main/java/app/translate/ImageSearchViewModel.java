package app.translate;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.mi.ai.search.business.imageSearch.model.TranslateContent;

import app.registry.AiAnswerConfig;
import app.registry.ServiceRegistry;

import kotlinx.coroutines.Job;

/**
 * State shared with TranslateTextCoroutine: translationResult receives its results, and
 * isCancelled makes it drop them. searchResult and loadingState hold the languages picked in the
 * language dialog until it is confirmed into inputLanguage and outputLanguage.
 */
public final class ImageSearchViewModel extends ViewModel {
    public final AiAnswerConfig authProvider = (AiAnswerConfig) ServiceRegistry.getService();

    public final MutableLiveData<String> inputLanguage = new MutableLiveData<>();
    public final MutableLiveData<String> outputLanguage = new MutableLiveData<>();

    public final MutableLiveData<TranslateContent> translationResult = new MutableLiveData<>();

    public final MutableLiveData<String> searchResult = new MutableLiveData<>();

    public final MutableLiveData<String> loadingState = new MutableLiveData<>();

    public boolean isCancelled;

    public boolean isInitialized;

    public Job job;

    public MutableLiveData<String> getInputLanguage() {
        return inputLanguage;
    }

    public MutableLiveData<String> getOutputLanguage() {
        return outputLanguage;
    }

    public MutableLiveData<String> getSearchResult() {
        return searchResult;
    }

    public MutableLiveData<String> getLoadingState() {
        return loadingState;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public void setInitialized(boolean initialized) {
        isInitialized = initialized;
    }
}
