/*
 * Runs one action on a search container view, chosen by mode. Mode 0 dims the view's parent with
 * translucent black, and mode 1 reapplies insets to the search bar. Mode 2 shows the confirm
 * dialog, and mode 3 stops the hint carousel. Mode 4 restarts the carousel only when hint looping
 * is enabled and the next hint text was updated. Any other mode restarts it unconditionally.
 */
package app.search.animation;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.mi.appfinder.ui.globalsearch.SearchContainerView;

import app.config2.SystemUtil;
import app.search.config2.SearchPrefs;
import app.util7.AppUtils;
import app.util7.StartupFlags;

import device.DeviceVersionInfo;

import logging.Logger;

public final class SearchViewTask implements Runnable {

    public final int mode;
    public final SearchContainerView view;

    public SearchViewTask(SearchContainerView view, int mode) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public final void run() {
        SearchContainerView view = this.view;
        switch (mode) {
            case 0:
                int i = SearchContainerView.ZERO_VALUE;
                // Dimming stops when the view is detached or its parent is not a ViewGroup.
                if (!(view.getParent() instanceof ViewGroup)) {
                    return;
                }
                View parent = (View) view.getParent();
                int startupFlags = StartupFlags.startupFlag;
                // Legacy and lite device versions never get the dimmed background.
                if (DeviceVersionInfo.isLegacyVersion() || DeviceVersionInfo.isLiteVersion()) {
                    return;
                }
                int versionCode = 0;
                // A missing or non-numeric version property leaves versionCode at 0, which the
                // check below rejects.
                try {
                    String miuiVersionCode = SystemUtil.getSystemProperty("ro.miui.ui.version.code", "");
                    if (!TextUtils.isEmpty(miuiVersionCode)) {
                        versionCode = Integer.parseInt(miuiVersionCode);
                    }
                } catch (Exception ignored) {
                }
                // Only version codes above 13 continue; for example, 13 returns and 14 proceeds.
                if (versionCode <= 13) {
                    return;
                }
                // Dims the parent with the configured opacity percentages (light mode first, dark mode second).
                String[] opacities = ((SharedPreferences) SearchPrefs.getPrefs().payload)
                        .getString("background_opacity", "40,60").trim().split(",");
                // Both entries must be present and numeric; the default "40,60" gives 40 and 60.
                int parseInt = Integer.parseInt(opacities[0]);
                int parseInt2 = Integer.parseInt(opacities[1]);
                // Percentages become an alpha from 0 to 255: for example, 40 gives (int)(0.4 ×
                // 255) = 102 in light mode, and 60 gives 153 in dark mode.
                parent.setBackgroundColor(AppUtils.isLightMode() ?
                        Color.argb((int) ((parseInt / 100.0F) * 255.0F), 0, 0, 0) :
                        Color.argb((int) ((parseInt2 / 100.0F) * 255.0F), 0, 0, 0)
                );
                return;
            case 1:
                view.searchBar.requestApplyInsets();
                return;
            case 2:
                int i2 = SearchContainerView.ZERO_VALUE;
                view.showConfirmDialog();
                return;
            case 3:
                view.hintCarousel.stop();
                return;
            case 4:
                // Because of short-circuiting, updateHintText(false) is not called when looping is
                // disabled, and the carousel restarts only if it returns true.
                if (!view.hintLoopEnabled || !view.updateHintText(false)) {
                    return;
                }
                view.startHintCarousel();
                Logger.debug("SearchContainerView", "triggerLoopHint and show next-->startHintCarousel");
                return;
            default:
                int i3 = SearchContainerView.ZERO_VALUE;
                view.startHintCarousel();
                Logger.debug("SearchContainerView", "triggerLoopHint and dont show next-->startHintCarousel");
        }
    }
}
