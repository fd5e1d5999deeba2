package app.translate;

import Fc.F0_2;

import androidx.lifecycle.E_2;
import androidx.lifecycle.U_2;

import app.registry.AiAnswerConfig;
import app.registry.ServiceRegistry;

/**
 * State shared with TranslateTextCoroutine: translationResult receives its results, and
 * isCancelled makes it drop them.
 */
public final class ImageSearchViewModel extends U_2 {
    public final AiAnswerConfig authProvider = (AiAnswerConfig) ServiceRegistry.getService();

    public final E_2 inputLanguage = new E_2();
    public final E_2 outputLanguage = new E_2();

    public final E_2 translationResult = new E_2();

    public final E_2 searchResult = new E_2();

    public final E_2 loadingState = new E_2();

    public boolean isCancelled;

    public boolean isInitialized;

    public F0_2 job;
}
