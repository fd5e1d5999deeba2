/*
 * Sets the process name to the package's :branch process and clears the cached process name and
 * the library's instance and factory, so initialize meets a fresh search process. An Auth with
 * empty fields must throw with the key message. The search auth must complete the factory, and its
 * value must be the instance the library holds.
 */
package app.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.executor.AppFinderExecutors;
import com.mi.appfinder.common.bean.Auth;
import io.branch.search.internal.BranchSearchCore;

import kotlinx.coroutines.CompletableDeferredKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import report.AppReportHelper;
import startup.AuthConstants;

/**
 * In the search process the component starts the search library with the app's key; an empty
 * one is refused before anything starts.
 */
@RunWith(RobolectricTestRunner.class)
public class BranchSearchComponentTest {
    @Test
    public void searchProcessStartsTheLibrary() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getPackageName() + ":branch");
        // Cleared so the new process name is read again.
        AppReportHelper.processName = null;
        BranchSearchCore.instance = null;
        // A fresh incomplete deferred gives the loop below a completion to wait on.
        BranchSearchCore.factory = CompletableDeferredKt.CompletableDeferred(null);
        try {
            assertEquals("app_key of Branch can not be empty!", assertThrows(RuntimeException.class, () -> new BranchSearchComponent()
                    .initialize(app, new Auth("", "", ""), false, new AppFinderExecutors())).getMessage());

            new BranchSearchComponent().initialize(app, AuthConstants.searchAuth, false, new AppFinderExecutors());
            // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper so
            // work posted there can run.
            for (int i = 0; i < 500 && !BranchSearchCore.factory.isCompleted(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertSame(BranchSearchCore.instance, BranchSearchCore.factory.getCompleted());
        } finally {
            // Restores the main process name so later code doesn't run as the search process.
            ShadowApplication.setProcessName(app.getPackageName());
            AppReportHelper.processName = null;
        }
    }
}
