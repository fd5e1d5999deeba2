/*
 * Shows a preloaded native open ad full screen, with an app icon and name strip and a skip button,
 * and closes it once the ad has been visible for three seconds in total. onCreate takes the ad
 * from the OpenAdManager singleton, moves its view into the container and starts the countdown.
 * The skip button, ad clicks, the pause and resume callbacks and the timeout runnable all work
 * through shared flags. No outcome callback is sent before onDestroy, which picks one from those
 * flags and then releases the ad.
 */
package com.xiaomi.miglobaladsdk.appopenad;

import common.AdLog;

import platform.Settings;

import util.AppConfig;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.c_2;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.internal.openad.OpenAd;
import com.xiaomi.miglobaladsdk.internal.openad.OpenAdListener;
import com.xiaomi.miglobaladsdk.internal.openad.OpenAdManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.ThrowableCaughtRunnable;

import java.lang.reflect.Method;

/**
 * 全屏开屏广告展示页面（原生广告模式）。
 */
public class OpenNativeAdActivity extends Activity {
    /**
     * Visible time in milliseconds before the timeout runnable ends the splash; it is also the
     * upper bound that remainingTimeout is clamped to.
     */
    public static final int SPLASH_TIMEOUT_MS = 3000;
    private static final String TAG = "OpenNativeAdActivity";

    private FrameLayout adContainer;
    private TextView skipButton;
    private OpenAd openAd;
    private OpenAdListener adListener;
    /**
     * Clock time the countdown is measured from; scheduleTimeout sets it and onResume shifts it
     * back by the time already used.
     */
    private long startTime;
    /**
     * Milliseconds of countdown left at the last onPause, kept between 0 and SPLASH_TIMEOUT_MS.
     */
    private long remainingTimeout;
    /**
     * These flags pass state between callbacks: finished stops further close work and lets keys
     * through, paused and stopped decide whether a timeout may close the page, and clicked and
     * skipped pick the callback in onDestroy.
     */
    private boolean paused = false;
    private boolean stopped = false;
    private boolean finished = false;
    private boolean clicked = false;
    private boolean skipped = false;

    private INativeAd nativeAd;

    // 底部品牌区域（应用图标 + 应用名称）
    private RelativeLayout sloganBackground;
    private ImageView appIcon;
    private TextView appNameText;

    /**
     * The same instance is used for posting and revoking, so cancelTimeout can remove a pending
     * run.
     */
    private final Runnable timeoutRunnable = new ThrowableCaughtRunnable(TAG, "SplashTimeout exception") {
        @Override
        public void execute() {
            AdLog.i(TAG, "Splash timeout");
            notifyTimeout(OpenNativeAdActivity.this);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.style_native_open_layout);
        // Runs after setContentView so that the decor view exists when the immersive flags are
        // applied.
        setFullScreenFlags();

        adContainer = findViewById(R.id.open_ad_container);
        sloganBackground = findViewById(R.id.slogan_bg);
        appIcon = findViewById(R.id.imageView_slogan_icon);
        appNameText = findViewById(R.id.textView_slogan_app_name);
        skipButton = findViewById(R.id.open_ad_skip);

        // 按屏幕高度与 851dp 的比例缩放底部品牌区背景高度
        adjustSloganBgHeight();

        finished = false;
        skipped = false;

        openAd = OpenAdManager.getInstance().getOpenAd();
        // With no ad there is no listener either, so the page closes without reporting anything.
        if (openAd == null) {
            AdLog.debug(TAG, "open ad is null");
            finishWithTransition();
            return;
        }
        adListener = openAd.getListener();
        nativeAd = openAd.getNativeAd();
        // An ad with no view is reported as a show error before the page closes.
        if (nativeAd == null || nativeAd.getAdView() == null) {
            AdLog.debug(TAG, "ad or view is null");
            if (adListener != null) {
                adListener.onAdShowError("no ad");
            }
            finishWithTransition();
            return;
        }

        View adView = nativeAd.getAdView();
        // A view can have only one parent, and addView would throw if it still had one. Note that
        // all of the old parent's children are removed, not just the ad view.
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);

        // 暗色模式下切换底部品牌区配色，然后填充应用图标与名称
        if (isDarkMode()) {
            applyNightTheme();
        }
        loadAppIconAndName();

        // The countdown starts only after the ad view is attached and the strip is filled.
        scheduleTimeout();

        // A click only records state; the page closes later, in onPause, when the click leaves the
        // page.
        nativeAd.setAdOnClickListener(ad -> handleAdClick(this, ad));
        skipButton.setOnClickListener(view -> handleSkip(this, view));
    }

    private boolean isDarkMode() {
        // A dark mode value given by the media side wins; otherwise the night bit of the system
        // uiMode decides.
        if (Commons.getDarkModeFromMedia() != null) {
            return Commons.getDarkModeFromMedia();
        }
        int sdkInt = AppConfig.sdkInt;
        return (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 根据跳过/点击状态回调广告完成、跳过或点击，并释放广告资源。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exactly one callback is sent: skipped gives onAdSkipped, clicked alone gives
        // onAdClicked, and neither gives onAdCompleted.
        if ((skipped || clicked)) {
            if (skipped && adListener != null) {
                adListener.onAdSkipped();
            } else if (!skipped && clicked && adListener != null) {
                adListener.onAdClicked();
            }
        } else {
            if (adListener != null) {
                adListener.onAdCompleted();
            }
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (nativeAd != null) {
            nativeAd.setAdOnClickListener(null);
            nativeAd = null;
        }
        if (openAd != null) {
            openAd.release();
            openAd = null;
        }
        adListener = null;
    }

    /**
     * 阻止返回键绕过自动消失倒计时。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the splash is running every key is consumed, so back cannot close the ad early.
        if (!finished) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The user left through an ad click, so the page closes now and returning does not show
        // the splash again.
        if (clicked && !finished) {
            cancelTimeout();
            finishWithTransition();
        } else if (!clicked && !finished) {
            // Example: a pause 1200 ms after startTime leaves 3000 - 1200 = 1800 ms; a negative
            // result becomes 0, and anything above 3000 becomes 3000.
            remainingTimeout = SPLASH_TIMEOUT_MS - (System.currentTimeMillis() - startTime);
            remainingTimeout = Math.max(0, remainingTimeout);
            remainingTimeout = Math.min(SPLASH_TIMEOUT_MS, remainingTimeout);
            cancelTimeout();
        } else {
            AdLog.debug(TAG, "already finish or no clicked");
        }
        // paused is set after the branches, so setClickableByAdType sees it only for clicks that
        // come after this pause.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timeout fired while the page was paused, and finishSplash only marked it finished,
        // so the page closes here.
        if (finished) {
            finish();
            overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
        } else if (paused) {
            cancelTimeout();
            // Reposts only the time left at pause; startTime is shifted so a later pause
            // measures the same remaining time.
            ThreadHelper.postOnUiThreadDelayed(timeoutRunnable, remainingTimeout);
            // Example: with 1800 ms left, startTime becomes now minus 1200, so a second pause
            // works out the same remainder again.
            startTime = System.currentTimeMillis() - (SPLASH_TIMEOUT_MS - remainingTimeout);
        }
        paused = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once stopped, a timeout may close the page even though it is still paused.
        stopped = true;
    }

    // ========== 工具方法 ==========

    private void setFullScreenFlags() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // Lets the layout extend into a display cutout on the short edges.
        getWindow().getAttributes().layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }

    private void adjustSloganBgHeight() {
        try {
            int sdkInt = AppConfig.sdkInt;
            // Example: at density 3 the reference height is 2553 px; on a 2400 px screen the ratio
            // is about 0.94, so a 300 px strip height becomes 281 px.
            int actHeight = Math.round(851
                    * getResources().getDisplayMetrics().density);
            int screenHeight = AppConfig.getScreenHeight(this);
            float ratio = ((float) screenHeight) / actHeight;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) sloganBackground.getLayoutParams();
            lp.height = (int) (ratio * lp.height);
        } catch (Exception e) {
            AdLog.error(TAG, "modifySloganBgView error", e);
        }
    }

    /**
     * 在主线程中获取应用图标（优先通过 MIUI 的 AppIconsHelper 反射获取）与应用名称，
     * 填充到底部品牌区。获取失败时保留布局默认值。
     */
    private void loadAppIconAndName() {
        String packageName = getPackageName();
        boolean isMiui = Settings.isMiui;
        // The icon helper is used from the main thread only; calling from any other thread throws.
        if (!AppConfig.isMainThread()) {
            throw new RuntimeException("must be invoked in MianThread");
        }
        Drawable icon = null;
        try {
            String launchActivity = AppConfig.getLaunchActivityName(this, packageName);
            if (!TextUtils.isEmpty(launchActivity)) {
                // Reflective lookup of a system icon helper; if it fails in any way, the catch
                // below falls back to the PackageManager icon.
                Method getIconDrawable = Class.forName("miui.maml.util.AppIconsHelper")
                        .getDeclaredMethod("getIconDrawable", Context.class, String.class, String.class,
                                long.class);
                icon = (Drawable) getIconDrawable.invoke(null, this, packageName, launchActivity, c_2.ICON_CACHE_MILLIS);
                // The helper can return null, so the plain application icon is tried next.
                if (icon == null) {
                    try {
                        icon = getPackageManager().getApplicationIcon(packageName);
                    } catch (PackageManager.NameNotFoundException e) {
                        AdLog.error("AndroidUtils", "getAppIconDrawable exception", e);
                    }
                }
            }
        } catch (Exception e) {
            AdLog.error("MIUI", "getFancyIconDrawableInMainThread exception", e);
            try {
                icon = getPackageManager().getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException e1) {
                AdLog.error("AndroidUtils", "getAppIconDrawable exception", e1);
            }
        }
        // If no icon was found, the image from the layout stays.
        if (icon != null) {
            appIcon.setImageDrawable(icon);
        }
        String name = null;
        String appPackageName = getPackageName();
        try {
            PackageManager packageManager = getPackageManager();
            // The label comes from the ApplicationInfo; if it is missing or empty, the text from
            // the layout stays.
            name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(appPackageName, 0));
        } catch (Exception e) {
            AdLog.error("AndroidUtils", "getApplicationName exception", e);
        }
        if (!TextUtils.isEmpty(name)) {
            appNameText.setText(name);
        }
    }

    /**
     * 将浅色默认配置切换为暗色模式：
     * - root 背景设为 #1C1C1C
     * - 应用名称颜色设为 #FFFFFF
     * - 关闭按钮文字设为 #CCFFFFFF、背景改用 night 版
     */
    private void applyNightTheme() {
        sloganBackground.setBackgroundColor(Color.parseColor("#1C1C1C"));
        appNameText.setTextColor(Color.parseColor("#FFFFFF"));
        skipButton.setTextColor(Color.parseColor("#CCFFFFFF"));
        skipButton.setBackgroundResource(R.drawable.open_ad_bg_skip_night);
    }

    /**
     * 重新开始超时倒计时并记录开始时间。
     */
    private void scheduleTimeout() {
        // Cancelling first keeps repeated calls from leaving two timeout runnables pending.
        cancelTimeout();
        ThreadHelper.postOnUiThreadDelayed(timeoutRunnable, SPLASH_TIMEOUT_MS);
        startTime = System.currentTimeMillis();
    }

    private void finishWithTransition() {
        // finished is set before finish so that onKeyDown, onPause and finishSplash treat the
        // splash as over.
        finished = true;
        finish();
        overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
    }

    private void cancelTimeout() {
        ThreadHelper.revokeOnUiThread(timeoutRunnable);
    }

    /**
     * 广告被点击时记录点击状态：
     * adType 含 "fb" 且页面已暂停时不计为点击，否则记为 clicked。
     */
    private void setClickableByAdType(INativeAd ad) {
        String adType = nativeAd.getAdTypeName();
        // Clicks on ad types whose name contains "fb" are not counted while the page is paused, so
        // onDestroy then reports onAdCompleted instead of onAdClicked.
        if (!TextUtils.isEmpty(adType) && adType.contains("fb") && paused) {
            clicked = false;
        } else {
            clicked = true;
        }
    }

    /**
     * 点击跳过按钮：标记 skipped 并退出。
     */
    private void onSkipClicked(View view) {
        // skipped wins over clicked in onDestroy, so a skip after a click still reports
        // onAdSkipped.
        skipped = true;
        cancelTimeout();
        finishWithTransition();
    }

    // ========== Static API ==========

    public static void start(Context context) {
        // No extras are passed; onCreate reads the ad from OpenAdManager, so the ad must be set
        // there before this is called.
        Intent intent = new Intent(context, OpenNativeAdActivity.class);
        context.startActivity(intent);
    }

    public static void handleSkip(OpenNativeAdActivity activity, View view) {
        // Static bridge used by the click lambda in onCreate.
        activity.onSkipClicked(view);
    }

    public static void handleAdClick(OpenNativeAdActivity activity, INativeAd ad) {
        // Static bridge used by the ad click listener set in onCreate.
        activity.setClickableByAdType(ad);
    }

    /**
     * Splash 超时：标记结束；页面未暂停或已停止时直接关闭 Activity。
     * 广告完成/跳过/点击回调统一在 onDestroy 中处理。
     */
    private void finishSplash() {
        // Guards against a timeout arriving after a skip, a click close or an earlier timeout.
        if (finished) {
            AdLog.debug(TAG, "already finish");
            return;
        }
        finished = true;
        // If the page is paused but not stopped, only the flag is set, and onResume closes the
        // page when it returns.
        if (!paused || stopped) {
            finish();
            overridePendingTransition(R.anim.open_fade_out, R.anim.open_fade_in);
        }
    }

    public static void notifyTimeout(OpenNativeAdActivity activity) {
        // Static bridge used by the timeout runnable.
        activity.finishSplash();
    }
}
