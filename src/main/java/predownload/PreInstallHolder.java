package predownload;

import app.predownload.SpreConfig;
import com.mi.appfinder.ui.drawer.ApiClients.bean.ServerConfigBean;

/** Holds the handler of the server config's pre-install app section. */
public final class PreInstallHolder {
    public static final Manager manager = new Manager();

    public static final class Manager {
        /** SpreConfig keeps and stores the package that the section names. */
        public void handleServerConfig(ServerConfigBean bean) {
            SpreConfig.instance.savePreDownloadPackage(bean);
        }
    }
}
