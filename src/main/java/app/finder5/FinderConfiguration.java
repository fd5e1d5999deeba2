/*
 * Holds the finder's shared setup: helper objects, an initialized flag, and a map from each
 * registered search session to its Auth. The copy constructor copies references only. A copy
 * therefore shares the same componentAuths map with its source, and addComponent on either one is
 * seen by both.
 */
package app.finder5;

import com.mi.appfinder.common.bean.Auth;

import logging.Logger;

import app.dorrinia.DorriNiaAppManager;

import app.drasatia.PlatformHelper;

import app.search.base.SearchSession;

import app.search6.SearchSourceManager;

import java.util.HashMap;

public final class FinderConfiguration {
    public PlatformHelper adConfig;
    public final HashMap<SearchSession, Auth> componentAuths;
    public boolean initialized;
    public DorriNiaAppManager resultProcessor;
    public SearchSourceManager settings;

    public FinderConfiguration(FinderConfiguration finderConfiguration) {
        this.adConfig = finderConfiguration.adConfig;
        this.settings = finderConfiguration.settings;
        this.resultProcessor = finderConfiguration.resultProcessor;
        this.initialized = finderConfiguration.initialized;
        this.componentAuths = finderConfiguration.componentAuths;
    }

    public FinderConfiguration() {
        this.componentAuths = new HashMap<>();
        this.initialized = false;
    }

    public void addComponent(SearchSession searchSession, Auth auth) {
        // If the session is already present, its Auth is replaced. The log line uses the session's
        // toString.
        this.componentAuths.put(searchSession, auth);
        Logger.i("FinderConfiguration", "component add: " + searchSession);
    }
}
