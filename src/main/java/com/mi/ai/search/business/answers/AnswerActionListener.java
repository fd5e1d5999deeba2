/*
 * Shared click listener whose type, fixed at construction, both picks the action and decides how
 * the target object is cast. A target of the wrong class throws ClassCastException on click. The
 * actions retry the last question, open the mix-out or webpage list screens with data passed as
 * Gson JSON, close one of three activities, or open the answers bottom sheet with the current
 * answer's source webpages.
 */
package com.mi.ai.search.business.answers;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import analytics.AnalyticsTracker;

import com.google.gson.Gson;
import com.mi.ai.search.business.answers.bean.AiAnswerSource;
import com.mi.ai.search.business.answers.bean.GroundingInfo;
import com.mi.ai.search.business.answers.bean.MixOutData;

import java.util.HashMap;
import java.util.List;

public final class AnswerActionListener implements View.OnClickListener {
    public final /* synthetic */ int type;
    public final Object target;
    public AnswerActionListener(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    public final void onClick(View view) {
        Object obj = this.target;
        switch (this.type) {
            case 0:
                ((AiAnswerAdapter) obj).viewModel.retryLastQuestion();
                HashMap hashMap = new HashMap();
                hashMap.put("action", "2");
                AnalyticsTracker.trackEvent("result_follow_guide", hashMap);
                return;
            case 1:
                MixOutAdapter mixOutAdapter = (MixOutAdapter) obj;
                // The listener is told 11 before the activity starts.
                mixOutAdapter.listener.invoke(11);
                Intent intent = new Intent(mixOutAdapter.context, AlteFenMixoutActivity.class);
                // The mix-out data is sent as a JSON string under "datas"; Gson writes a null
                // object as the text "null".
                intent.putExtra("datas", new Gson().toJson(mixOutAdapter.getMixOutData()));
                MixOutData mixOutData = mixOutAdapter.getMixOutData();
                Bundle trackMap = mixOutData != null ? mixOutData.getExtendsTrackMap() : null;
                // A missing data object or track map falls back to an empty Bundle, so the
                // "track_map" extra is always present.
                if (trackMap == null) {
                    trackMap = new Bundle();
                }
                intent.putExtra("track_map", trackMap);
                intent.putExtra("type", "more");
                mixOutAdapter.context.startActivity(intent);
                return;
            case 2:
                int i = AlteFenMixoutActivity.ZERO;
                ((AlteFenMixoutActivity) obj).finish();
                return;
            case 3:
                int defaultValue = AlteFenMixoutDetailActivity.DEFAULT_VALUE;
                ((AlteFenMixoutDetailActivity) obj).finish();
                return;
            case 4:
                int defaultIndex = AlteFenPreferenceActivity.DEFAULT_INDEX;
                ((AlteFenPreferenceActivity) obj).finish();
                return;
            case 5:
                WebpageAdapter webpageAdapter = (WebpageAdapter) obj;
                Intent intent2 = new Intent(webpageAdapter.activity, AlteFenPreferenceActivity.class);
                // The webpage list goes out under "extra_webpage_info", the same key that
                // ActionClickListener type 2 uses for the bottom sheet's list.
                intent2.putExtra("extra_webpage_info", new Gson().toJson(webpageAdapter.webpages));
                webpageAdapter.activity.startActivity(intent2);
                return;
            default:
                HashMap hashMap2 = new HashMap();
                hashMap2.put("action", String.valueOf(2));
                hashMap2.put("type", String.valueOf(3));
                // The navigator event is logged before any checks, so it is recorded even when no
                // sheet opens.
                AnalyticsTracker.trackEvent("ai_answer_navigator", hashMap2);
                AnswerNavigatorDialog answerNavigatorDialog = (AnswerNavigatorDialog) obj;
                // Any step from answersBean to its webpage list may be null, and the first null
                // ends the click silently. Only a non-null list is submitted to the bottom sheet
                // before the sheet is shown.
                if (answerNavigatorDialog.answersBean != null) {
                    androidx.lifecycle.LiveData source = answerNavigatorDialog.answersBean.getSource();
                    if (source != null) {
                        AiAnswerSource aiAnswerSource = (AiAnswerSource) source.getValue();
                        if (aiAnswerSource != null) {
                            GroundingInfo groundingInfo = aiAnswerSource.getGroundingInfo();
                            if (groundingInfo != null) {
                                List webpageInfoList = groundingInfo.getWebpageInfoList();
                                if (webpageInfoList != null) {
                                    AnswersBottomSheet answersBottomSheet = answerNavigatorDialog.bottomSheetManager;
                                    answersBottomSheet.submitItems(webpageInfoList);
                                    answersBottomSheet.show();
                                    return;
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
