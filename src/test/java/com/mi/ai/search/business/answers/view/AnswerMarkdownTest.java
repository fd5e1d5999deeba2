/*
 * A single test types a short markdown answer with TimedGradientMarkdownTypewriter. It runs the
 * main looper ahead five seconds so the timed typing can finish, then inspects the spans on the
 * resulting text.
 */
package com.mi.ai.search.business.answers.view;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.URLSpan;

import app.tasks.AlphaSpan;
import io.noties.markwon.core.spans.StrongEmphasisSpan;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An answer's markdown is typed out as styled text: bold stays bold, a link becomes a link, no markup shows. */
@RunWith(RobolectricTestRunner.class)
public class AnswerMarkdownTest {
    @Test
    public void typedAnswerShowsRenderedMarkdown() {
        TimedGradientMarkdownTypewriter answer = new TimedGradientMarkdownTypewriter(RuntimeEnvironment.getApplication());
        answer.startTyping("**Salt** comes from [rocks](https://example.com/rocks).");
        // idleMainLooper moves the looper's clock forward, so delayed typing steps run without
        // real waiting.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        Spanned text = (Spanned) answer.getText();
        assertEquals("Salt comes from rocks.", text.toString());
        StrongEmphasisSpan bold = text.getSpans(0, text.length(), StrongEmphasisSpan.class)[0];
        // Bold ends at 4, right after "Salt"; offsets count in the rendered text, where the
        // asterisks are gone.
        assertEquals(4, text.getSpanEnd(bold));
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("https://example.com/rocks", link.getURL());
        // The link starts at 16 because "Salt comes from " is 16 characters long.
        assertEquals(16, text.getSpanStart(link));
        // No AlphaSpan is left on the text once typing has finished.
        assertEquals(0, text.getSpans(0, text.length(), AlphaSpan.class).length);
    }
}
