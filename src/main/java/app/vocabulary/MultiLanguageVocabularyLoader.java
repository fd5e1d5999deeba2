/*
 * Caches the app search result first. If apps are present, it saves a multi-language vocabulary
 * built from the supported languages. If the app list is missing or empty and the country-language
 * strategy is 2, it launches vocabulary initialisation, unless the region is unchanged and the
 * stored vocabulary is recent. Any failure is wrapped into a result value and logged.
 */
package app.vocabulary;

import app.coroutines.CoroutineLauncher;

import app.finder.NativeSearchBase;
import app.finder.SearchEngine;
import app.finder.SearchResult;
import app.search.config2.SearchPrefs;
import app.search.config2.VocabularyConfig;
import app.search.util.AppSearchUtils;
import app.coroutine2.ResultUtils;
import kotlin.Unit;
import app.util5.CommonUtils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import io.sentry.internal.debugmeta.c_2;



import logging.Logger;

public final class MultiLanguageVocabularyLoader extends NativeSearchBase {
    @Override
    public final void loadVocabulary(SearchEngine engine, SearchResult result, c_2 params) {
        // The cache is replaced before the emptiness check, so even a null or empty result
        // overwrites the previous one.
        VocabularyManager.appInfoCache = result;
        Object outcome;
        try {
            if (result == null || result.apps == null || result.apps.isEmpty()) {
                Logger.info("MultiLanguageVocabulary", "apps is empty...");
                if (AppSearchUtils.getSearchCountryLanguageStrategy() == 2) {
                    String localeRegion = SearchPrefs.getLastLocaleRegion();
                    String regionCode = CommonUtils.getRegionCode();
                    // Skips regeneration when the region is unchanged and the vocabulary is younger than 30 days.
                    if (TextUtils.equals(localeRegion, regionCode) && System.currentTimeMillis()
                            - ((SharedPreferences) VocabularyConfig.instance.preferences).getLong("multi_lang_create_time", 0L) < 30L * 24 * 60 * 60 * 1000) {
                        Logger.info("MultiLanguageVocabulary", "time is off");
                    } else {
                        CoroutineLauncher.launch(new VocabularyInitCoroutine(2, null));
                    }
                } else {
                    Logger.info("MultiLanguageVocabulary", "switch is off");
                }
            } else {
                VocabularyManager.saveMultiLanguageVocabulary(VocabularyManager.loadSupportedLanguages());
            }
            outcome = Unit.INSTANCE;
        } catch (Throwable e) {
            // Catching Throwable turns any failure into a result object, which is examined and
            // logged below instead of propagating.
            outcome = CommonUtils.wrapFailure(e);
        }
        Throwable e = ResultUtils.exceptionOrNull(outcome);
        if (e != null) {
            Logger.info("MultiLanguageVocabulary", "multi language error: " + e.getMessage());
        }
    }
}
