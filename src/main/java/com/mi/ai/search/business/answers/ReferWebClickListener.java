/*
 * Tracks an "ai_answer_refer_web" event, then starts AlteFenWebViewActivity with the page's title,
 * URL and a light-mode flag. The event carries action "2" and the configured limit number. The
 * activity is launched from the adapter's activity context.
 */
package com.mi.ai.search.business.answers;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import analytics.AnalyticsTracker;
import com.mi.ai.search.business.answers.bean.WebpageInfo;
import app.registry.AiAnswerConfig;
import app.registry.ServiceRegistry;
import config.AnswerConfig;
import app.ui.util.UiUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens a referenced web page in AlteFenWebViewActivity. The two kinds differ only in the "from"
 * value they track.
 */
public final class ReferWebClickListener implements View.OnClickListener {

    public final int kind;
    public final WebpageAdapter host;
    public final WebpageInfo webpage;

    public ReferWebClickListener(WebpageAdapter webpageAdapter, WebpageInfo webpageInfo, int i) {
        this.kind = i;
        this.host = webpageAdapter;
        this.webpage = webpageInfo;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                // LinkedHashMap keeps the params in insertion order: action, limit_num, from.
                Map paramMap = new LinkedHashMap();
                paramMap.put("action", String.valueOf(2));
                // The config service is fetched from the registry on each click. When it is null,
                // String.valueOf receives a null Integer and the param becomes the text "null".
                AiAnswerConfig answerConfigService = (AiAnswerConfig) ServiceRegistry.getService();
                // A non-null service is cast to AnswerConfig to read limitNum from its config.
                paramMap.put("limit_num", String.valueOf(answerConfigService != null ? Integer.valueOf(((AnswerConfig) answerConfigService).getConfig().limitNum) : null));
                paramMap.put("from", "1");
                AnalyticsTracker.track("ai_answer_refer_web", paramMap);
                WebpageAdapter webpageAdapter = this.host;
                Context context = webpageAdapter.activity;
                Intent intent = new Intent(context, (Class<?>) AlteFenWebViewActivity.class);
                WebpageInfo webpageInfo = this.webpage;
                // A null webpage sends null title and URL extras.
                intent.putExtra("extra_title", webpageInfo != null ? webpageInfo.getTitle() : null);
                intent.putExtra("extra_url", webpageInfo != null ? webpageInfo.getUrl() : null);
                // extra_ui_mode is the inverse of isDarkMode: true in light mode, false in dark
                // mode.
                intent.putExtra("extra_ui_mode", !UiUtils.isDarkMode(context));
                context.startActivity(intent);
                return;
            default:
                Map paramMap2 = new LinkedHashMap();
                paramMap2.put("action", String.valueOf(2));
                AiAnswerConfig answerConfigService2 = (AiAnswerConfig) ServiceRegistry.getService();
                paramMap2.put("limit_num", String.valueOf(answerConfigService2 != null ? Integer.valueOf(((AnswerConfig) answerConfigService2).getConfig().limitNum) : null));
                paramMap2.put("from", "2");
                AnalyticsTracker.track("ai_answer_refer_web", paramMap2);
                WebpageAdapter webpageAdapter2 = this.host;
                Context context2 = webpageAdapter2.activity;
                Intent intent2 = new Intent(context2, (Class<?>) AlteFenWebViewActivity.class);
                WebpageInfo webpageInfo2 = this.webpage;
                intent2.putExtra("extra_title", webpageInfo2 != null ? webpageInfo2.getTitle() : null);
                intent2.putExtra("extra_url", webpageInfo2 != null ? webpageInfo2.getUrl() : null);
                intent2.putExtra("extra_ui_mode", !UiUtils.isDarkMode(context2));
                context2.startActivity(intent2);
                return;
        }
    }
}
