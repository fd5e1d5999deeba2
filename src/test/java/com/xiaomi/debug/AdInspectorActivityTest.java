package com.xiaomi.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.internal.AdConfig;
import com.xiaomi.miglobaladsdk.internal.init.InitTracker;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: the ad inspector lists each ad position of the loaded config with its DSPs. */
@RunWith(RobolectricTestRunner.class)
public class AdInspectorActivityTest {
  @Test
  public void listsAdPositionsAndTheirDsps() {
    InitTracker.debugEnabled = true;
    AdConfig.DspConfigManager.getInstance().setDefaultConfig(
        "{\"1.301.1.2\":[{\"dsp\":\"admob\",\"parameter\":\"ca-app-pub-test\",\"weight\":2,"
            + "\"type\":1,\"price\":0.5,\"dcid\":\"d1\",\"parallelism\":1,\"timeout\":3000}],"
            + "\"1.301.1.3\":[]}", false);
    AdInspectorActivity activity = Robolectric.buildActivity(AdInspectorActivity.class).setup().get();
    ShadowLooper.idleMainLooper();

    LinearLayout tags = activity.findViewById(R.id.ll_tags_container);
    assertEquals(2, tags.getChildCount());
    View first = tags.getChildAt(0);
    assertEquals("1.301.1.2", ((TextView) first.findViewById(R.id.tv_tag_id)).getText().toString());
    assertTrue(((TextView) first.findViewById(R.id.tv_tag_info)).getText().toString().contains("d1"));
    assertEquals("B", ((TextView) first.findViewById(R.id.tv_dsp_type)).getText().toString());
    assertEquals("weight: 2", ((TextView) first.findViewById(R.id.tv_dsp_weight)).getText().toString());
    assertEquals("No DSP in this position",
        ((TextView) tags.getChildAt(1).findViewById(R.id.tv_tag_info)).getText().toString());
    assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());
  }
}
