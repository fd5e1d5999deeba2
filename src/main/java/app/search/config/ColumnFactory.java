package app.search.config;

import com.mi.appfinder.ui.config.remote.ConfigUpdater;
import com.mi.appfinder.ui.config.remote.RemoteConfig;

/**
 * The native widget search service that a search config hands to the widget source; the widget
 * search runs only while one is present. As the server config's updater (kind 17), it applies the
 * fetched server config to the search settings the way the remote config's updater does.
 */
public final class ColumnFactory implements ConfigUpdater {
    public final int kind;

    public ColumnFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public void update(RemoteConfig remoteConfig) {
        new SearchRemoteConfig(kind).update(remoteConfig);
    }
}
