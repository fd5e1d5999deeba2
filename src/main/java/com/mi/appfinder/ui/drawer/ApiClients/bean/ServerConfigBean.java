package com.mi.appfinder.ui.drawer.ApiClients.bean;

import com.mi.appfinder.ui.globalsearch.searchBar.hint.bean.HintServerConfig;

import java.util.List;
import java.util.Map;

/**
 * The server config response, as Gson reads it: the search and drawer settings (key to value),
 * the hint words, the app to pre-install and the pre-install icons.
 */
public class ServerConfigBean {
    public Map<String, String> search;
    public Map<String, String> drawer;
    public BackgroundWordsBean background_words;
    public PreInstallAppBean pre_install_app;
    public IconConfigBean icon_config;

    public static class BackgroundWordsBean {
        public List<HintServerConfig> words;
    }

    public static class PreInstallAppBean {
        public String data;
    }

    public static class IconConfigBean {
        public List<IconItem> items;
    }

    public static class IconItem {
        public String iconUrl;
        public String packageName;
        public String name;
        public String deeplink;
        public String url;
        public int position;
    }
}
