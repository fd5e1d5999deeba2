/*
 * Feeds the asset file appfinder_ad_default_config.txt to DspConfigManager as the default config,
 * builds AdInspectorActivity through its full setup, and lets the main looper run before reading
 * the views. The assertions expect one row in ll_tags_container whose fields show the position id,
 * a timeout of 5000, and a single DSP named mi with type W and weight 1, with the loading bar
 * gone.
 */
package com.xiaomi.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.internal.AdConfig;
import com.xiaomi.miglobaladsdk.internal.init.InitTracker;
import java.io.InputStream;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The ad inspector lists each ad position of the shipped offline ad config with its DSPs. */
@RunWith(RobolectricTestRunner.class)
public class AdInspectorActivityTest {
  @Test
  public void listsAdPositionsOfTheOfflineConfig() throws Exception {
    InitTracker.debugEnabled = true;
    try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("appfinder_ad_default_config.txt");
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
      AdConfig.DspConfigManager.getInstance().setDefaultConfig(scanner.next(), false);
    }
    AdInspectorActivity activity = Robolectric.buildActivity(AdInspectorActivity.class).setup().get();
    // Runs the tasks the activity posted to the main looper, so the rows exist before they are
    // read.
    ShadowLooper.idleMainLooper();

    LinearLayout tags = activity.findViewById(R.id.ll_tags_container);
    assertEquals(1, tags.getChildCount());
    View position = tags.getChildAt(0);
    assertEquals("1.386.1.24", ((TextView) position.findViewById(R.id.tv_tag_id)).getText().toString());
    assertTrue(((TextView) position.findViewById(R.id.tv_tag_info)).getText().toString().contains("timeout: 5000"));
    assertEquals("mi", ((TextView) position.findViewById(R.id.tv_dsp_name)).getText().toString());
    assertEquals("W", ((TextView) position.findViewById(R.id.tv_dsp_type)).getText().toString());
    assertEquals("weight: 1", ((TextView) position.findViewById(R.id.tv_dsp_weight)).getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
  }
}
