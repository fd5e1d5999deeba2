/*
 * Continues an answer request once an earlier step reports success or failure as a Boolean. On
 * success it reports the time elapsed since startTime with tag "1". It then asks the owning view
 * model to generate answers for the stored bean, page, count and refresh flag. On failure it posts
 * an empty ERROR result to the bean.
 */
package com.mi.ai.search.business.answers;

import com.mi.ai.search.business.answers.bean.AlteFenBean;
import com.mi.ai.search.business.answers.bean.AlteFenResult;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import model.AnswerStatus;

public final class AnswerRequestCallback implements Function1 {
    public final AlteFenViewModel owner;
    public final long startTime;
    public final AlteFenBean bean;
    public final int page;
    public final int count;
    public final boolean refresh;

    public AnswerRequestCallback(AlteFenViewModel owner, long startTime, AlteFenBean bean, int page, int count, boolean refresh) {
        this.owner = owner;
        this.startTime = startTime;
        this.bean = bean;
        this.page = page;
        this.count = count;
        this.refresh = refresh;
    }

    @Override
    public final Object invoke(Object ok) {
        // Unboxing needs a non-null Boolean argument.
        boolean success = (Boolean) ok;
        if (success) {
            // Example: a startTime of 1000 and a current clock of 1450 report a duration of 450
            // ms.
            long duration = System.currentTimeMillis() - startTime;
            AlteFenViewModel owner = this.owner;
            owner.getClass();
            owner.reportInputTime(duration, "1");
            owner.generateAnswersInternal(bean, page, count, refresh);
        } else {
            // postValue allows this to run off the main thread. The result carries empty text and
            // ERROR status.
            bean.getResult().postValue(new AlteFenResult("", AnswerStatus.ERROR));
        }
        return Unit.INSTANCE;
    }
}
