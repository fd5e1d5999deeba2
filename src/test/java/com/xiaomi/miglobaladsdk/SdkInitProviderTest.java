/*
 * Asking the content resolver for a client on the provider's authority makes Robolectric create
 * the provider. The test then reads the state that creation left in InitTracker and AppContext.
 */
package com.xiaomi.miglobaladsdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProviderClient;
import app.finder.startup.AppContext;
import com.xiaomi.miglobaladsdk.internal.init.InitTracker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's SdkInitProvider, once created, hands the ad SDK its context before init. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitProviderTest {
  @Test
  public void providerCapturesContextBeforeSdkInit() {
    Application app = RuntimeEnvironment.getApplication();
    // Cleared first, so the assertSame below proves that the provider stored the context and no
    // earlier setup did.
    AppContext.context = null;
    ContentProviderClient client =
        app.getContentResolver().acquireContentProviderClient("com.mi.appfinder.SdkInitProvider");
    assertNotNull(client);
    assertTrue(InitTracker.providerReady);
    assertSame(app, AppContext.context);
    assertTrue(InitTracker.stageTimes[0] > 0);
    client.close();
  }
}
