package com.mi.appfinder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.config2.DensityUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The build's pipeline: first-commit code compiled and run, R resolved from the manifest's package. */
@RunWith(RobolectricTestRunner.class)
public class BuildPipelineTest {
  @Test
  public void compiledCodeRunsAndResourcesResolve() {
    Context context = RuntimeEnvironment.getApplication();
    assertEquals("App Finder", context.getString(R.string.app_name));
    DensityUtil.displayMetrics.density = 2f;
    assertEquals(16f, DensityUtil.dpToPx(8f), 0f);
  }
}
