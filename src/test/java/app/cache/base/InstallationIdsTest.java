package app.cache.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The install id is kept in prefs across processes; the search session id is kept until a new search asks for a new one. */
@RunWith(RobolectricTestRunner.class)
public class InstallationIdsTest {
    @Test
    public void keepsTheInstallIdAndRenewsTheSessionIdOnRequest() {
        Application app = RuntimeEnvironment.getApplication();
        String install = InstallationIds.getInstallId(app);
        assertEquals(32, install.length());
        InstallationIds.installId = null; // a new process: only the prefs hold it
        assertEquals(install, InstallationIds.getInstallId(app));

        String session = InstallationIds.getSearchSessionId(false);
        assertEquals(session, InstallationIds.getSearchSessionId(false));
        assertNotEquals(session, InstallationIds.getSearchSessionId(true));
    }
}
