/*
 * Shows a debug screen for ad configuration with three parts: device and config info, the DSP
 * lists for each ad bucket, and switches for a local test mode and a single-source test. onCreate
 * binds the views, then starts device-info collection on a background executor and loads the DSP
 * config. The config comes either from the manager's cached map, when the static configLoaded flag
 * is set, or from a fresh load reported through ConfigCallback. Both results reach the UI through
 * runOnUiThread, and the render methods do nothing once the activity is finishing or destroyed.
 * renderTags stores the map in dspConfigMap, and collectMatchingDsps later reads it to label
 * sources, so labels read "(no config)" until a render has happened.
 */
package com.xiaomi.debug;

import androidx.core.graphics.Insets;

import common.AdLog;

import androidx.core.view.WindowCompat;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.internal.AdConfig;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdInspectorActivity extends Activity {
    /**
     * 广告配置数据是否已加载成功
     */
    static boolean configLoaded;

    /**
     * DSP 配置映射表
     * Key: bucketId（广告位ID）
     * Value: 该广告位下的所有 DSP 配置列表（包含权重、价格、类型等信息）
     * 用于在 UI 中详细展示每个广告位下所有 DSP 的配置信息
     */
    private Map dspConfigMap;

    /**
     * The info views from here through copyGaidLayout are looked up lazily in bindInfoViews, so
     * they stay null until device info has been posted back. emptyView, loadingBar and both
     * single-source views are bound in onCreate instead.
     */
    private TextView stagingView;

    private TextView phoneLangView;

    private TextView countryView;

    private TextView localConfigView;

    private TextView gaidView;

    private TextView emptyView;

    private LinearLayout copyGaidLayout;

    private ProgressBar loadingBar;

    private LinearLayout tagsContainer;

    private Switch singleSourceSwitch;

    private TextView singleSourceText;

    private final String TAG = "AdInspector";

    private final int TYPE_WATERFALL = 0;

    private final int TYPE_BIDDING = 1;

    /**
     * Negative button of the local test dialog. The click that opened the dialog had already
     * checked the switch, so it is unchecked here, and test mode is never turned on.
     */
    private static void cancelTestMode(Switch gameSwitch, DialogInterface dialog, int which) {
        gameSwitch.setChecked(false);
        dialog.dismiss();
    }

    /**
     * The one-element array is a mutable holder shared by the radio listener and the
     * positive-button handler. Only check events write to it, so unchecking the old button in the
     * group leaves the newly checked one in place. The holder therefore always names the last
     * button checked.
     */
    private static void rememberSelected(CompoundButton[] buttons, CompoundButton checkedView, boolean isChecked) {
        if (isChecked) {
            buttons[0] = checkedView;
        }
    }

    /**
     * 应用单源广告测试模式
     */
    private void applySelectedSource(CompoundButton[] buttons, Switch gameSwitch, TextView sourceSwitch, DialogInterface dialogInterface, int i) {
        // The dialog is dismissed first. The holder is then null only when the source list was
        // empty and no radio button existed, and in that case the method returns without touching
        // the switch or the label.
        dialogInterface.dismiss();

        CompoundButton selected = buttons[0];

        if (selected == null) return;

        Object tag = selected.getTag();

        // Only buttons built by buildSourceRadioGroup carry a SourceInfo tag. Its name is the id
        // stored in TestModeManager, and the label is rebuilt from the same SourceInfo.
        if (tag instanceof TestModeManager.SourceInfo) {
            TestModeManager.SourceInfo sourceInfo = (TestModeManager.SourceInfo) selected.getTag();
            String sourceId = sourceInfo.name;
            TestModeManager.getInstance().setSingleSource(sourceId);
            gameSwitch.setChecked(true);
            sourceSwitch.setText(describeSource(sourceInfo));
        }
    }

    /**
     * 格式化单源广告位在广告源以及DSP的信息显示
     * 格式: "广告源 (DSP1,DSP2,DSP3)"
     */
    private String describeSource(TestModeManager.SourceInfo sourceInfo) {
        // Example: a source named S whose name matches DSPs D1 and D2 gives "S (D1,D2)". The order
        // of D1 and D2 follows HashSet iteration and is not fixed. When nothing matches, or no map
        // has been rendered yet, the result is "S (no config)".
        String name = sourceInfo.name;
        String dspNames = collectMatchingDsps(sourceInfo);

        if (dspNames == null) {
            dspNames = "(no config)";
        } else {
            dspNames = "(" + dspNames + ")";
        }

        return name + " " + dspNames;
    }

    /**
     * 重置单源广告测试模式
     */
    private static void resetSingleSource(Switch gameSwitch, TextView sourceSwitch, DialogInterface dialog, int which) {
        // Shared by the negative button and by cancelling the dialog. It resets only the switch
        // and its label and does not call TestModeManager.
        dialog.dismiss();
        gameSwitch.setChecked(false);
        sourceSwitch.setText(R.string.ad_inspector_single_ad_source_close);
    }

    private void collectDeviceInfo(boolean isLocalConfig, boolean isStaging, String languageStr, String languageCountry) {
        // Runs on the executor thread started by startInfoTask, so the GAID lookups stay off the
        // main thread. Their results are captured in the lambda and handed to displayConfig on the
        // UI thread.
        boolean isLimitAdTracking = AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabledInInit();

        String gaid = AdvertisingIdHelper.getInstance().getGAId();

        this.runOnUiThread(() -> {
            displayConfig(isLocalConfig, isStaging, languageStr, languageCountry, isLimitAdTracking, gaid);
        });
    }

    private void displayConfig(boolean isLocalConfig, boolean isStaging, String languageStr, String languageCountry, boolean isLimitAdTracking, String gaid) {
        // The posted work may arrive after the user has left the screen, so it stops before
        // touching any views.
        if (this.isFinishing() || this.isDestroyed()) return;

        // The log text is only built when logging is enabled.
        if (AdLog.isEnabled()) {
            StringBuilder sb = new StringBuilder();
            sb.append("current config:\n");
            sb.append("isLocalConfig = ").append(isLocalConfig).append("\n");
            sb.append("isStaging = ").append(isStaging).append("\n");
            sb.append("deviceLang = ").append(languageStr).append("\n");
            sb.append("deviceCountry = ").append(languageCountry).append("\n");
            sb.append("limitAdTracking = ").append(isLimitAdTracking).append("\n");
            sb.append("gaid = ").append(gaid).append("\n");
            AdLog.debug("AdInspector", sb.toString());
        }

        bindInfoViews(gaid, isLimitAdTracking, languageStr, languageCountry, isLocalConfig, isStaging);
    }

    /**
     * Each view is looked up once and then reused from its field. If gaid is null, the text view
     * is cleared and setCopyOnClick attaches no copy action.
     */
    private void bindInfoViews(String gaid, boolean isLimitAdTracking, String languageStr, String languageCountry, boolean isLocalConfig, boolean isStaging) {
        if (gaidView == null) {
            gaidView = this.findViewById(R.id.tv_gaid);
        }

        if (copyGaidLayout == null) {
            copyGaidLayout = this.findViewById(R.id.ll_copy_gaid);
        }

        if (stagingView == null) {
            stagingView = this.findViewById(R.id.tv_staging);
        }

        if (phoneLangView == null) {
            phoneLangView = this.findViewById(R.id.tv_phone_lang);
        }

        if (countryView == null) {
            countryView = this.findViewById(R.id.tv_country);
        }

        if (localConfigView == null) {
            localConfigView = this.findViewById(R.id.tv_is_local_config);
        }

        gaidView.setText(gaid);

        // The localized yes/no word is formatted into the template string, and the same is done
        // for the local-config flag below.
        String isStagingStr = isStaging ? getString(R.string.ad_inspector_yes) : getString(R.string.ad_inspector_no);
        stagingView.setText(getString(R.string.ad_inspector_is_staging, isStagingStr));

        phoneLangView.setText(getString(R.string.ad_inspector_phone_lang, languageStr));

        countryView.setText(getString(R.string.ad_inspector_phone_country, languageCountry));

        String isLocalConfigStr = isLocalConfig ? getString(R.string.ad_inspector_yes) : getString(R.string.ad_inspector_no);
        localConfigView.setText(getString(R.string.ad_inspector_is_local_config, isLocalConfigStr));

        setCopyOnClick(copyGaidLayout, gaid);
    }

    /**
     * 从缓存或重新加载广告配置数据并同步到 UI 展示
     */
    private void loadDspConfig() {
        // Cached path: the map is only reused when configLoaded is set and the manager still
        // returns a non-null map. Otherwise a load is started, and the result arrives through
        // ConfigCallback. Because onCreate calls this on the main thread, runOnUiThread in
        // postTagsToUi runs renderConfig right away, inside onCreate.
        AdConfig.DspConfigManager dspConfigManager = AdConfig.DspConfigManager.getInstance();
        if (configLoaded) {
            Map configMap = dspConfigManager.getConfigMap();
            if (configMap != null) {
                postTagsToUi(configMap);
                return;
            }
        }

        // The callback holds the activity only weakly, so a load still in progress does not keep a
        // closed screen alive.
        AdConfig.DspConfigManager.getInstance().loadConfig(true, new ConfigCallback(this));
    }

    private void postTagsToUi(Map dspStrategyMap) {
        this.runOnUiThread(() -> this.renderConfig(dspStrategyMap));
    }

    /**
     * 更新"按广告位展示"视图，遍历 Map 结构将每个广告位及其 DSP 列表渲染到 UI 容器中
     */
    private void renderTags(Map dspStrategyMap) {
        // The map is kept in dspConfigMap so that collectMatchingDsps can match source names
        // against it. The single-source switch is then synced from TestModeManager before the
        // bucket list is rebuilt.
        if (dspStrategyMap == null) return;

        this.dspConfigMap = dspStrategyMap;

        TestModeManager.SourceInfo singleSource = TestModeManager.getInstance().getSingleSource();
        if (singleSource == null) {
            singleSourceSwitch.setChecked(false);
            singleSourceText.setText(R.string.ad_inspector_single_ad_source_close);
        } else {
            singleSourceSwitch.setChecked(true);
            singleSourceText.setText(describeSource(singleSource));
        }

        if (tagsContainer == null) {
            tagsContainer = this.findViewById(R.id.ll_tags_container);
        }
        // Clears rows from any earlier render, so calling this twice does not duplicate buckets.
        tagsContainer.removeAllViews();

        if (dspStrategyMap.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);

            final int padding = dpToPx(10);

            for (Iterator it = dspStrategyMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry) it.next();
                String bucketId = (String) entry.getKey();
                // A null bucket key is shown as the text "null". A null item list is treated as
                // empty, which shows the empty-bucket text and hides the expand arrow while
                // keeping its space.
                if (bucketId == null) {
                    bucketId = "null";
                }
                List bucketItems = (List) entry.getValue();
                if (bucketItems == null) {
                    bucketItems = new ArrayList<>();
                }

                View tagsItem = getLayoutInflater().inflate(R.layout.ad_inspector_tags_container, tagsContainer, false);
                TextView tvTagId = tagsItem.findViewById(R.id.tv_tag_id);
                TextView tvTagInfo = tagsItem.findViewById(R.id.tv_tag_info);
                ImageView ivExpand = tagsItem.findViewById(R.id.iv_expand);
                LinearLayout llDspContainer = tagsItem.findViewById(R.id.ll_dsp_container);

                tvTagId.setText(bucketId);

                if (bucketItems.isEmpty()) {
                    tvTagInfo.setText(R.string.ad_inspector_bucket_is_empty);
                    ivExpand.setVisibility(View.INVISIBLE);
                } else {
                    // The header values dcid, parallelism and timeout are read from the first item
                    // only, and they are joined with tabs.
                    AdConfig.AdEventPayload adEventPayload = (AdConfig.AdEventPayload) bucketItems.get(0);
                    String dcid = adEventPayload.dcid;
                    int parallelism = adEventPayload.parallelism;
                    int timeout = adEventPayload.timeout;
                    String parallelismString = String.valueOf(parallelism);
                    String timeoutString = String.valueOf(timeout);
                    StringBuilder sb = new StringBuilder();
                    sb.append(getString(R.string.ad_inspector_ad_dcid, new Object[]{dcid}));
                    sb.append("\t");
                    sb.append(getString(R.string.ad_inspector_parallelism, new Object[]{parallelismString}));
                    sb.append("\t");
                    sb.append(getString(R.string.ad_inspector_timeout, new Object[]{timeoutString}));
                    String tagInfoString = sb.toString();
                    tvTagInfo.setText(tagInfoString);
                }

                // Every bucket starts collapsed. A rotation of 90 degrees means collapsed and -90
                // means expanded, which matches what toggleExpand sets.
                ivExpand.setOnClickListener(v -> toggleExpand(llDspContainer, ivExpand, v));

                ivExpand.setRotation(90f);
                llDspContainer.setVisibility(View.GONE);

                for (Iterator itemsIt = bucketItems.iterator(); itemsIt.hasNext(); ) {
                    AdConfig.AdEventPayload payload = (AdConfig.AdEventPayload) itemsIt.next();
                    // Null entries are skipped, so they produce no row and no divider.
                    if (payload == null) continue;

                    View dspItem = getLayoutInflater().inflate(R.layout.ad_inspector_dsp_container, llDspContainer, false);
                    TextView tvDspName = dspItem.findViewById(R.id.tv_dsp_name);
                    TextView tvParameter = dspItem.findViewById(R.id.tv_dsp_parameter);
                    TextView tvWeight = dspItem.findViewById(R.id.tv_dsp_weight);
                    TextView tvType = dspItem.findViewById(R.id.tv_dsp_type);
                    TextView tvPrice = dspItem.findViewById(R.id.tv_dsp_price);

                    tvDspName.setText(payload.dspName);
                    tvParameter.setText(payload.parameter);

                    String weightString;
                    // Whole weights drop the decimal part: 5.0 shows "5", while 2.5 shows "2.5".
                    // Null, NaN and infinite weights all show "NaN".
                    if (payload.weight != null
                            && !payload.weight.isNaN()
                            && !payload.weight.isInfinite()) {
                        if (isFractional(payload.weight.doubleValue())) {
                            weightString = String.valueOf(payload.weight);
                        } else {
                            long weightLong = payload.weight.longValue();
                            weightString = String.valueOf(weightLong);
                        }
                    } else {
                        weightString = "NaN";
                    }
                    tvWeight.setText(getString(R.string.ad_inspector_weight, new Object[]{weightString}));
                    tvType.setText(typeLabel(payload.type));
                    tvType.setTextColor(typeColor(payload.type));
                    double price = payload.price;
                    String priceString;
                    // A zero price shows "0" rather than "0.0". This includes -0.0, because it
                    // compares equal to 0.0. Other prices use Double formatting, so 3.0 shows
                    // "3.0" and 1.5 shows "1.5".
                    if (price == 0.0d) {
                        priceString = "0";
                    } else {
                        priceString = String.valueOf(price);
                    }
                    tvPrice.setText(getString(R.string.ad_inspector_price, new Object[]{priceString}));
                    // Tapping the parameter copies it to the clipboard. A null parameter gets no
                    // copy action.
                    setCopyOnClick(tvParameter, payload.parameter);

                    // Each DSP row is preceded by a divider one pixel high (pixels, not dp), so
                    // the expanded list opens with a divider.
                    View diverView = new View(AdInspectorActivity.this);
                    diverView.setBackgroundColor(0xffd9d9d9);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    diverView.setLayoutParams(layoutParams);
                    llDspContainer.addView(diverView);
                    dspItem.setPadding(padding, padding, padding, padding);
                    llDspContainer.addView(dspItem);
                }
                tagsContainer.addView(tagsItem);
            }
        }
    }

    /**
     * 隐藏加载指示器，展示广告位视图
     */
    private void renderConfig(Map dspStrategyMap) {
        // The loading bar is hidden only after the rows have been built. On the failure path this
        // method is not reached.
        if (this.isFinishing() || this.isDestroyed()) return;

        renderTags(dspStrategyMap);

        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Type 0 is labelled W and type 1 is labelled B, the same values as TYPE_WATERFALL and
     * TYPE_BIDDING. Any other type shows a single space.
     */
    private String typeLabel(int type) {
        if (type == 0) {
            return "W";
        }
        if (type == 1) {
            return "B";
        }
        return " ";
    }

    private boolean isFractional(double value) {
        // The long cast truncates toward zero: 2.5 becomes 2, which differs, so the result is
        // true; 4.0 becomes 4, which is equal, so the result is false. Values outside the long
        // range saturate, so 1e20 counts as fractional and prints as "1.0E20".
        return value != ((long) value);
    }

    private static void enableTestMode(DialogInterface dialog, int which) {
        // Positive button of the local test dialog. The switch is already checked by the click
        // that opened the dialog, so only the manager flag changes here.
        TestModeManager.getInstance().setTestMode(true);
        dialog.dismiss();
    }

    private boolean canStart(Bundle savedInstanceState) {
        // A restored instance, or a device where TestModeManager reports it is not installed,
        // makes onCreate finish the activity before any view is built.
        if (savedInstanceState != null) {
            AdLog.debug("AdInspector", "onCreate: savedInstanceState != null");
            return false;
        }
        if (!TestModeManager.getInstance().isInstalled()) {
            AdLog.debug("AdInspector", "onCreate: AdInspector not installed");
            return false;
        }
        return true;
    }

    /**
     * Static, so it holds no hidden reference to the activity, only the weak one. configLoaded is
     * set even when the activity is already gone, so the next launch uses the cached map. Posting
     * through postTagsToUi lets the load finish on any thread.
     */
    public static class ConfigCallback extends AdConfig.DspConfigManager.ConfigListener {
        private final WeakReference activityRef;

        private ConfigCallback(AdInspectorActivity activity) {
            this.activityRef = new WeakReference(activity);
        }

        @Override
        public void onDspConfigLoaded(Map dspStrategyMap) {
            configLoaded = true;
            AdInspectorActivity activity = (AdInspectorActivity) this.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                AdLog.debug("AdInspector", "onDSPConfigLoaded: configMap = " + dspStrategyMap);
                activity.postTagsToUi(dspStrategyMap);
            }
        }

        @Override
        public void onConfigFailed(String errorMessage) {
            AdInspectorActivity activity = (AdInspectorActivity) this.activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                AdLog.error("AdInspector", "onConfigFailed: " + errorMessage);
                Toast.makeText(activity, "Config Failed:" + errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the RadioGroup as a LinearLayout, which works because RadioGroup extends
     * LinearLayout. Each button is labelled with describeSource and tagged with its SourceInfo for
     * applySelectedSource.
     */
    private LinearLayout buildSourceRadioGroup(CompoundButton.OnCheckedChangeListener listener, List list) {
        int radioButtonPadding = dpToPx(10);
        int padding = dpToPx(20);

        CompoundButton firstRadioButton = null;
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(RadioGroup.VERTICAL);
        radioGroup.setPadding(padding, 0, padding, 0);

        for (Iterator it = list.iterator(); it.hasNext(); ) {
            TestModeManager.SourceInfo sourceInfo = (TestModeManager.SourceInfo) it.next();

            RadioButton radioButton = new RadioButton(this);
            String radioTitle = describeSource(sourceInfo);
            radioButton.setText(radioTitle);
            radioButton.setTag(sourceInfo);
            radioButton.setPadding(radioButtonPadding, radioButtonPadding, radioButtonPadding, radioButtonPadding);
            radioButton.setOnCheckedChangeListener(listener);

            if (firstRadioButton == null) {
                firstRadioButton = radioButton;
            }

            radioGroup.addView(radioButton);
        }

        if (firstRadioButton != null) {
            // The first button is checked after the listeners are attached and the buttons are
            // added to the group. The listener therefore records it in the holder, and a plain
            // confirm applies the first source. An empty list leaves the holder null.
            firstRadioButton.setChecked(true);
        }

        return radioGroup;
    }

    private String collectMatchingDsps(TestModeManager.SourceInfo sourceInfo) {
        // Returns null when no map has been rendered yet, when the map has no values, or when no
        // DSP name matches. describeSource turns each of these into "(no config)".
        if (dspConfigMap == null || sourceInfo == null) return null;

        Collection<List> placements = dspConfigMap.values();
        if (placements == null || placements.isEmpty()) return null;

        // The set removes DSP names repeated across buckets. Example: D1 appearing in two buckets
        // is listed once.
        Set<String> matchedDspNames = new HashSet<>();

        for (List bidAdConfigs : placements) {
            if (bidAdConfigs == null) continue;
            for (Object config : bidAdConfigs) {
                AdConfig.AdEventPayload bidConfig = (AdConfig.AdEventPayload) config;
                String dspName = bidConfig.dspName;
                if (sourceInfo.matches(dspName)) {
                    matchedDspNames.add(dspName);
                }
            }
        }

        if (matchedDspNames.isEmpty()) return null;

        StringBuilder sb = new StringBuilder();
        for (String name : matchedDspNames) {
            sb.append(name).append(",");
        }
        // Every name adds a trailing comma, so this strips the final one: "D1,D2," becomes
        // "D1,D2".
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * 便捷获取颜色资源值的方法
     */
    private int colorOf(int resId) {
        return getColor(resId);
    }

    /** collectDeviceInfo for the info task that runs it on the executor (ViewCountTask kind 1). */
    public static void collectDeviceInfoFrom(AdInspectorActivity activity, boolean isLocalConfig, boolean isStaging, String languageStr, String languageCountry) {
        activity.collectDeviceInfo(isLocalConfig, isStaging, languageStr, languageCountry);
    }

    private void startInfoTask() {
        // The cheap flags and the locale are read on the main thread. Only the GAID work in
        // collectDeviceInfo runs on the cached executor.
        boolean isLocalConfig = !AdConfig.DspConfigManager.getInstance().hasRemoteConfig();

        boolean isStaging = ConstantManager.getInstace().issUseStaging();

        String languageStr = Commons.getLanguage(this);

        String languageCountry = Commons.getCountry(this);

        ThreadHelper.CACHED_EXECUTOR.execute(() -> collectDeviceInfo(
                isLocalConfig, isStaging, languageStr, languageCountry));
    }

    private void onTestModeClicked(Switch testSwitch, View view) {
        // The click listener runs after the switch has toggled, so isChecked is the new state.
        // Turning the switch on only opens a confirmation, and the mode is enabled by its positive
        // button. Turning it off disables test mode immediately.
        if (testSwitch.isChecked()) {
            showLocalTestDialog(testSwitch);
        } else {
            TestModeManager.getInstance().setTestMode(false);
        }
    }

    private void onSingleSourceClicked(View view) {
        // Turning the switch on opens the source picker. Turning it off clears the stored source
        // at once and restores the closed label.
        if (singleSourceSwitch.isChecked()) {
            showSingleSourceDialog(singleSourceSwitch, singleSourceText);
        } else {
            TestModeManager.getInstance().clearSingleSource();
            singleSourceText.setText(R.string.ad_inspector_single_ad_source_close);
        }
    }

    private void showLocalTestDialog(Switch gameSwitch) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.ad_inspector_local_sdk_test_mode)
                .setMessage(R.string.ad_inspector_local_sdk_test_desc)
                .setPositiveButton(R.string.ad_inspector_start_test, (dialog, which) -> enableTestMode(dialog, which))
                .setNegativeButton(R.string.ad_inspector_cancel, (dialog, which) -> cancelTestMode(gameSwitch, dialog, which))
                .setOnCancelListener(dialog -> gameSwitch.setChecked(false))
                .create()
                .show();
    }

    private void showSingleSourceDialog(Switch gameSwitch, TextView sourceSwitch) {
        List list = TestModeManager.getInstance().getSourceList();
        // The holder array is captured by both the radio listener and the positive button, which
        // is how the chosen button reaches applySelectedSource.
        CompoundButton[] buttons = new CompoundButton[1];
        CompoundButton.OnCheckedChangeListener toggleListener = (buttonView, isChecked) -> rememberSelected(buttons, buttonView, isChecked);

        AdInspectorActivity activity = AdInspectorActivity.this;

        new AlertDialog.Builder(this)
                .setView(buildSourceRadioGroup(toggleListener, list))
                .setTitle(R.string.ad_inspector_single_ad_source)
                .setMessage(R.string.ad_inspector_single_ad_source_desc)
                .setPositiveButton(R.string.ad_inspector_start_test, (di, i) -> {
                    activity.applySelectedSource(buttons, gameSwitch, sourceSwitch, di, i);
                })
                .setNegativeButton(R.string.ad_inspector_cancel, (di, i) -> resetSingleSource(gameSwitch, sourceSwitch, di, i))
                .setOnCancelListener(di -> resetSingleSource(gameSwitch, sourceSwitch, di, DialogInterface.BUTTON_NEGATIVE))
                .create().show();
    }

    private int dpToPx(int i) {
        float dp = (float) i;
        // Example: at a density of 2.0, 10 dp becomes 20 px. The int cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void setCopyOnClick(View view, String str) {
        // With a null view or null text the method does nothing, so any earlier listener on the
        // view stays in place.
        if (view == null) {
            return;
        }
        if (str == null) {
            return;
        }
        view.setOnClickListener(v -> copyToClipboard(str, v));
    }

    private void copyToClipboard(String text, View view) {
        // Replaces the current primary clip with plain text. The "label" string is only the clip's
        // description.
        ClipboardManager clipboardManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("label", text);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT)
                .show();
    }

    private int typeColor(int type) {
        // Uses the same 0/1 mapping as typeLabel. Any other type gets the content color.
        if (type == 0) {
            return colorOf(R.color.ad_inspector_waterfall);
        }
        if (type == 1) {
            return colorOf(R.color.ad_inspector_bidding);
        }
        return colorOf(R.color.ad_inspector_content);
    }

    private static void toggleExpand(LinearLayout dspList, ImageView ivExpand, View view) {
        // Flips between collapsed and expanded, using the same rotations that renderTags sets for
        // the collapsed state.
        if (dspList.getVisibility() == View.VISIBLE) {
            dspList.setVisibility(View.GONE);
            ivExpand.setRotation(90f);
        } else {
            dspList.setVisibility(View.VISIBLE);
            ivExpand.setRotation(-90f);
        }
    }

    private static WindowInsetsCompat applyInsets(View view, WindowInsetsCompat insets) {
        // Applies the insets of the requested type mask as padding on the root view. Without it
        // the content would draw under the system bars, because onCreate turns off decor fitting.
        // The insets are returned unconsumed, so child views still receive them.
        Insets inserts = insets.getInsets(519);
        int left = inserts.left;
        int right = inserts.right;
        int bottom = inserts.bottom;
        view.setPadding(left, inserts.top, right, bottom);
        return insets;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the super call runs before this check, so a rejected start builds no views and
        // starts no background work.
        if (!canStart(savedInstanceState)) {
            finish();
            return;
        }

        this.setTitle(R.string.ad_inspector_title);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Decor fitting is switched off before the content view is set. A failure here, or in the
        // insets listener below, is ignored, and the screen still shows without edge-to-edge
        // padding.
        try {
            WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);
        } catch (Exception ignore) {
        }

        this.setContentView(R.layout.ad_inspector_activity);

        try {
            View main = this.findViewById(R.id.main);
            ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> applyInsets(v, insets));
        } catch (Exception ignore) {
        }

        // emptyView, loadingBar and the single-source views must be bound before loadDspConfig. On
        // the cached path renderTags runs synchronously inside this method and uses them.
        emptyView = this.findViewById(R.id.tv_ad_position_is_empty);
        loadingBar = this.findViewById(R.id.pb_loading);
        loadingBar.setVisibility(View.VISIBLE);

        Switch testSwitch = (Switch) this.findViewById(R.id.sw_test_mode);
        boolean testMode = TestModeManager.getInstance().isTestMode();
        testSwitch.setChecked(testMode);
        testSwitch.setOnClickListener(v -> onTestModeClicked(testSwitch, v));

        singleSourceText = this.findViewById(R.id.tv_single_ad_source);

        singleSourceSwitch = (Switch) this.findViewById(R.id.sw_single_ad_source);
        singleSourceSwitch.setOnClickListener(v -> onSingleSourceClicked(v));

        startInfoTask();

        loadDspConfig();
    }
}
