package com.mi.appfinder.ui.config.remote;

import com.google.gson.Gson;
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean;
import com.mi.appfinder.ui.globalsearch.searchBar.hint.bean.HintServerConfig;

import java.util.List;

import app.search.config2.SearchPrefs;

/**
 * Hint Config Remote Config Manager
 * <p>
 * Stores the hint configuration delivered with the remote server config.
 */
public final class HintConfigManager {
    /**
     * 24 hours is 86,400,000 ms; ONE_HOUR_MILLIS is 3,600,000 ms.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    public static final long ONE_HOUR_MILLIS = 60 * 60 * 1000L;
    public volatile boolean loaded;
    /** Set while a fetch of the remote server config runs, so a second one does not start. */
    public volatile boolean isFetching;

    /**
     * The bean must be non-null. A missing or empty word list clears the stored hints and the got
     * flag.
     */
    public static void handleHintConfig(ServerConfigBean serverConfigBean) {
        if (serverConfigBean.background_words != null && serverConfigBean.background_words.words != null) {
            List<HintServerConfig> configs = serverConfigBean.background_words.words;
            // Save experimental ID
            if (!configs.isEmpty()) {
                if (serverConfigBean.background_words.words.get(0).expId != null) {
                    String expId = serverConfigBean.background_words.words.get(0).expId;
                    SearchPrefs.getPrefs().putString("hint_exper_id", expId);
                }
                // Only the first entry decides. If its word is empty, the flag keeps its previous
                // value.
                if (configs.get(0).backgroundWord != null && !configs.get(0).backgroundWord.isEmpty()) {
                    SearchPrefs.getPrefs().putBoolean("hint_config_got", true);
                }
                // The whole list is stored as JSON, not just the first entry.
                String jsonWords = new Gson().toJson(configs);
                SearchPrefs.setSearchHints(jsonWords);
            } else {
                SearchPrefs.getPrefs().putBoolean("hint_config_got", false);
                // Clear hint words
                SearchPrefs.setSearchHints("");
            }
        } else {
            SearchPrefs.getPrefs().putBoolean("hint_config_got", false);
            // Clear hint words
            SearchPrefs.setSearchHints("");
        }
    }

}
