/*
 * Takes a string and, only for the last answer in the adapter's list, sets it as the title text.
 * It then reveals the container once that answer has stopped and logs a "result_follow_guide"
 * event with action 1. It returns Kotlin's Unit so it can be passed where a one-argument Kotlin
 * function is expected.
 */
package com.mi.ai.search.business.answers;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mi.ai.search.business.answers.bean.AlteFenBean;
import com.mi.ai.search.business.answers.bean.AlteFenResult;

import java.util.HashMap;

import analytics.AnalyticsTracker;
import model.AnswerStatus;

public final class AiAnswerRenderCallback implements kotlin.jvm.functions.Function1<Object, Object> {
    public final AlteFenBean bean;
    public final ViewGroup container;
    public final AiAnswerAdapter fragment;
    public final int index;
    public final TextView titleView;
    public AiAnswerRenderCallback(int index, AiAnswerAdapter fragment, TextView titleView, AlteFenBean bean, ViewGroup container) {
        this.index = index;
        this.fragment = fragment;
        this.titleView = titleView;
        this.bean = bean;
        this.container = container;
    }

    public final Object invoke(Object obj) {
        String str = (String) obj;
        // Null or empty strings are ignored, as are calls for any answer but the last: with three
        // items in dataList, only index 2 passes. The size is read at call time, so a callback
        // made for the last item stops acting once another item is appended.
        if (!(str == null || str.length() == 0) && this.index == this.fragment.dataList.size() - 1) {
            this.titleView.setText(str);
            AlteFenResult alteFenResult = this.bean.getResult().getValue();
            // A null result counts as not stopped, so the container keeps its visibility.
            if ((alteFenResult != null ? alteFenResult.getStatus() : null) == AnswerStatus.STOP) {
                this.container.setVisibility(View.VISIBLE);
            }
            HashMap hashMap = new HashMap();
            hashMap.put("action", "1");
            AnalyticsTracker.trackEvent("result_follow_guide", hashMap);
        }
        return kotlin.Unit.INSTANCE;
    }
}
