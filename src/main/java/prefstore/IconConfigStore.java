package prefstore;

import app.predownload.PreInstallIconManager;
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean;

/** Saves the server config's pre-install icons: PreInstallIconManager keeps and persists them. */
public final class IconConfigStore {
    private static final IconConfigStore instance = new IconConfigStore();

    public static IconConfigStore getInstance() {
        return instance;
    }

    public void saveIconConfig(ServerConfigBean bean) {
        PreInstallIconManager.Companion.getINSTANCE().updateConfig(bean);
    }
}
