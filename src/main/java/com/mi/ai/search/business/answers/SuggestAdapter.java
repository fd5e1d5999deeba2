/*
 * Binds suggestion rows of two layouts: type 1 fill rows and type 2 plain rows, each with a
 * suggestion text and a fill icon. Clicks on the text and on the icon go to SuggestClickListener
 * with kind numbers that route to selecting or filling in the suggestion through the input
 * controller. After binding, each row is either shown at full alpha or given a fade-in animator
 * staggered by position. Which one depends on the device level and minor version.
 */
package com.mi.ai.search.business.answers;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.finder.base.ItemViewHolder;
import adapter.BaseMultiItemAdapter;
import com.mi.ai.search.business.answers.bean.SuggestInfo;
import device.DeviceVersionInfo;
import app.ui.util.UiUtils;

public final class SuggestAdapter extends BaseMultiItemAdapter {
    public final AlteFenInputController listener;

    public SuggestAdapter(AlteFenActivity alteFenActivity, AlteFenInputController alteFenInputController) {
        super(alteFenActivity);
        this.listener = alteFenInputController;
        // The view types reported for the data must be 1 or 2, since only these are registered and
        // bound.
        addItemType(1, R.layout.item_ai_suggest_fill);
        addItemType(2, R.layout.item_ai_suggest);
    }

    @Override
    public final void convert(ItemViewHolder adapterViewHolder, Object obj) {
        SuggestInfo suggestInfo = (SuggestInfo) obj;
        Integer viewType = adapterViewHolder != null ? Integer.valueOf(adapterViewHolder.getItemViewType()) : null;
        if (viewType != null && viewType.intValue() == 1) {
            View view2 = adapterViewHolder.itemView;
            TextView textView2 = (TextView) view2.findViewById(R.id.suggest_text);
            if (textView2 != null) {
                textView2.setText(suggestInfo != null ? suggestInfo.getSug() : null);
                // The type-1 row's text uses kind 0 and its icon kind 1. Type-2 rows use 2 and 3.
                textView2.setOnClickListener(new SuggestClickListener(suggestInfo, this, 0));
            }
            View findViewById = view2.findViewById(R.id.fill_icon);
            if (findViewById != null) {
                // In right-to-left layouts the icon is turned 180 degrees to mirror it.
                if (UiUtils.isRtlLayout()) {
                    findViewById.setRotation(180.0f);
                }
                findViewById.setOnClickListener(new SuggestClickListener(suggestInfo, this, 1));
            }
        } else if (viewType != null && viewType.intValue() == 2) {
            View view = adapterViewHolder.itemView;
            TextView textView = (TextView) view.findViewById(R.id.suggest_text);
            if (textView != null) {
                textView.setText(suggestInfo != null ? suggestInfo.getSug() : null);
                textView.setOnClickListener(new SuggestClickListener(suggestInfo, this, 2));
            }
            View findViewById2 = view.findViewById(R.id.fill_icon);
            if (findViewById2 != null) {
                if (UiUtils.isRtlLayout()) {
                    findViewById2.setRotation(180.0f);
                }
                findViewById2.setOnClickListener(new SuggestClickListener(suggestInfo, this, 3));
            }
        }
        // A row whose position is -1 skips both the alpha reset and the animation.
        if (adapterViewHolder == null || adapterViewHolder.getPosition() != -1) {
            // Below device level 4, or below minor version 6, the row is shown at once with alpha
            // 1.
            if (DeviceVersionInfo.getDeviceLevel() < 4 || DeviceVersionInfo.getMinorVersion() < 6) {
                View view3 = adapterViewHolder != null ? adapterViewHolder.itemView : null;
                if (view3 != null) {
                    view3.setAlpha(1.0f);
                    return;
                }
                return;
            }
            ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, 1.0f);
            ofFloat.setDuration(160L);
            if (adapterViewHolder != null) {
                // Rows fade in one after another: position 0 starts at once, and position 3 waits
                // 90 ms.
                ofFloat.setStartDelay(adapterViewHolder.getPosition() * 30);
            }
            ofFloat.setInterpolator(new DecelerateInterpolator());
            // AnswerAnimationListener kind 1 receives each animated value for this holder.
            ofFloat.addUpdateListener(new AnswerAnimationListener(adapterViewHolder, 1));
            int featureLevel = DeviceFeatureLevel.featureLevel;
            // The animator starts only when the feature level is at least 4 and the minor version
            // at least 4. Otherwise it is built but not started.
            if (DeviceFeatureLevel.featureLevel >= 4 && DeviceVersionInfo.getMinorVersion() >= 4) {
                ofFloat.start();
            }
        }
    }
}
