/*
 * Click handler in the answer navigator dialog. Both kinds track an "ai_answer_navigator" event
 * with action "2", then open the mix-out activity through the dialog with the stored name and
 * data. Kind 0 tags the event with type "1" and any other kind with type "2".
 */
package com.mi.ai.search.business.answers;

import android.view.View;

import analytics.AnalyticsTracker;
import com.mi.ai.search.business.answers.bean.MixOutData;

import java.util.HashMap;

public final class NavigatorClickListener implements View.OnClickListener {

    public final int kind;
    public final MixOutData data;
    public final AnswerNavigatorDialog host;
    public final String name;

    public NavigatorClickListener(AnswerNavigatorDialog answerNavigatorDialog, String str, MixOutData mixOutData, int i) {
        this.kind = i;
        this.host = answerNavigatorDialog;
        this.name = str;
        this.data = mixOutData;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                HashMap paramMap = new HashMap();
                paramMap.put("action", String.valueOf(2));
                paramMap.put("type", "1");
                AnalyticsTracker.track("ai_answer_navigator", paramMap);
                // Tracking runs before the activity is started, so the event is recorded even if
                // the start throws.
                this.host.startMixoutActivity(this.name, this.data);
                return;
            default:
                HashMap paramMap2 = new HashMap();
                paramMap2.put("action", String.valueOf(2));
                paramMap2.put("type", "2");
                AnalyticsTracker.track("ai_answer_navigator", paramMap2);
                this.host.startMixoutActivity(this.name, this.data);
                return;
        }
    }
}
