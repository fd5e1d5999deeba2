package ui.spans;

import feature.registry.KeyRegistry;

import android.content.Context;

import com.mi.ai.search.business.answers.AnswersBottomSheet;

import text.markdown.AbstractTagRule;

import carousel.CarouselItem;

import tasks.BeanTaskCallable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Turns a "circle" tag into a rounded-tag span plus a click span that opens the answers sheet at
 * the given position.
 */
public final class CircleTagParser extends AbstractTagRule {
    public AnswersBottomSheet answer;
    public Context context;

    @Override // text.markdown.AbstractTagRule
    public final Collection getSupportedTags() {
        return List.of("circle");
    }

    @Override // text.markdown.AbstractTagRule
    public final Object renderTag(CarouselItem carouselItem, KeyRegistry keyRegistry, BeanTaskCallable beanTaskCallable) {
        // The tag name matches without regard to case. Any other tag yields null.
        if ("circle".equalsIgnoreCase(beanTaskCallable.tagName)) {
            ArrayList arrayList = new ArrayList();
            String url = (String) beanTaskCallable.attributes().get("url");
            String title = (String) beanTaskCallable.attributes().get("title");
            int i = 0;
            try {
                // The attribute is 1-based. A missing or non-numeric value makes parseInt throw,
                // which leaves 0. A value of "0" gives -1.
                i = Integer.parseInt((String) beanTaskCallable.attributes().get("position")) - 1;
            } catch (NumberFormatException unused) {
            }
            Context context = this.context;
            arrayList.add(new RoundedTagSpan(context, context.getColor(2131100172), this.context.getColor(2131100174)));
            AnswerClickSpan answerClickSpan = new AnswerClickSpan();
            answerClickSpan.answer = this.answer;
            answerClickSpan.position = i;
            arrayList.add(answerClickSpan);
            // Both spans are returned together as an Object array.
            return arrayList.toArray();
        }
        return null;
    }
}
