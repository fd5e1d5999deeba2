/*
 * Opens a link in AlteFenWebViewActivity, passing its title, its URL and a UI mode flag. The type
 * picks the pair of objects. For type 0 the target is an AiAnswerAdapter and the data a
 * SearchSuggestion. For any other type they are an AnswersBottomSheet and a WebpageInfo, and that
 * path also logs an "ai_answer_refer_web" event first.
 */
package com.mi.ai.search.business.answers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import analytics.AnalyticsTracker;
import app.registry.AiAnswerConfig;
import app.registry.ServiceRegistry;
import app.ui.util.UiUtils;

import com.mi.ai.search.business.answers.bean.SearchSuggestion;
import com.mi.ai.search.business.answers.bean.WebpageInfo;

import java.util.LinkedHashMap;

import config.AnswerConfig;

public final class AnswerLinkClickListener implements View.OnClickListener {
    public final /* synthetic */ int type;
    public final Object target;
    public final Object data;

    public AnswerLinkClickListener(int i, Object obj, Object obj2) {
        this.type = i;
        this.target = obj;
        this.data = obj2;
    }

    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                AiAnswerAdapter aiAnswerAdapter = (AiAnswerAdapter) this.target;
                Intent intent = new Intent(aiAnswerAdapter.context, AlteFenWebViewActivity.class);
                SearchSuggestion searchSuggestion = (SearchSuggestion) this.data;
                intent.putExtra("extra_title", searchSuggestion.getText());
                intent.putExtra("extra_url", searchSuggestion.getUrl());
                Context context = aiAnswerAdapter.context;
                // extra_ui_mode is the inverse of dark mode: it is true on a light theme and false
                // on a dark one.
                intent.putExtra("extra_ui_mode", !UiUtils.isDarkMode(context));
                context.startActivity(intent);
                return;
            default:
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                linkedHashMap.put("action", String.valueOf(2));
                AiAnswerConfig aiAnswerConfig = (AiAnswerConfig) ServiceRegistry.getService();
                // limit_num is the configured maxCount as text. Without a registered config
                // service, String.valueOf receives null and the field reads "null". The registry
                // result is cast to AiAnswerConfig and then to AnswerConfig, so a service of
                // another type fails the cast.
                linkedHashMap.put("limit_num", String.valueOf(aiAnswerConfig != null ? Integer.valueOf(((AnswerConfig) aiAnswerConfig).getConfig().maxCount) : null));
                linkedHashMap.put("from", String.valueOf(1));
                AnalyticsTracker.trackEvent("ai_answer_refer_web", linkedHashMap);
                AnswersBottomSheet answersBottomSheet = (AnswersBottomSheet) this.target;
                Intent intent2 = new Intent(answersBottomSheet.context, AlteFenWebViewActivity.class);
                WebpageInfo webpageInfo = (WebpageInfo) this.data;
                intent2.putExtra("extra_title", webpageInfo.getTitle());
                intent2.putExtra("extra_url", webpageInfo.getUrl());
                Context context2 = answersBottomSheet.context;
                intent2.putExtra("extra_ui_mode", !UiUtils.isDarkMode(context2));
                context2.startActivity(intent2);
                return;
        }
    }
}
