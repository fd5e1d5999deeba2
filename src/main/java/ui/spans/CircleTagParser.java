/*
 * Markwon HTML handler for circle tags. It turns each tag into a rounded badge span plus a click
 * span that opens the answers sheet at the tag's position.
 */
package ui.spans;

import io.noties.markwon.MarkwonConfiguration;
import io.noties.markwon.RenderProps;
import io.noties.markwon.html.HtmlTag;
import io.noties.markwon.html.tag.SimpleTagHandler;

import android.content.Context;

import com.mi.ai.search.business.answers.AnswersBottomSheet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CircleTagParser extends SimpleTagHandler {
    public AnswersBottomSheet answer;
    public Context context;

    @Override // io.noties.markwon.html.TagHandler
    public final Collection supportedTags() {
        return List.of("circle");
    }

    @Override // io.noties.markwon.html.tag.SimpleTagHandler
    public final Object getSpans(MarkwonConfiguration carouselItem, RenderProps keyRegistry, HtmlTag beanTaskCallable) {
        // Any other tag name yields null, so no spans are applied.
        if ("circle".equalsIgnoreCase(beanTaskCallable.name())) {
            ArrayList arrayList = new ArrayList();
            String url = beanTaskCallable.attributes().get("url");
            String title = beanTaskCallable.attributes().get("title");
            int i = 0;
            // position is one-based in the markup and converted to a zero-based index. A missing
            // or non-numeric value makes parseInt throw, so the index stays 0. Example:
            // position="3" gives index 2.
            try {
                i = Integer.parseInt(beanTaskCallable.attributes().get("position")) - 1;
            } catch (NumberFormatException unused) {
            }
            // context must be set before rendering; answer is only read when the span is clicked.
            Context context = this.context;
            arrayList.add(new RoundedTagSpan(context, context.getColor(2131100172), this.context.getColor(2131100174)));
            AnswerClickSpan answerClickSpan = new AnswerClickSpan();
            answerClickSpan.answer = this.answer;
            answerClickSpan.position = i;
            arrayList.add(answerClickSpan);
            // Both spans cover the same tag text: the badge draws it and the click span makes it
            // tappable.
            return arrayList.toArray();
        }
        return null;
    }
}
