/*
 * Renders s and del tags as strikethrough. When the commonmark strikethrough extension class
 * loads, the object comes from the factory registered for Strikethrough. Otherwise an Android
 * StrikethroughSpan is used.
 */
package text.markdown;

import Eb.j;

import android.text.style.StrikethroughSpan;

import app.dispatch5.i_2;

import java.util.Arrays;
import java.util.Collection;

import org.commonmark.ext.gfm.strikethrough.Strikethrough;

import yb.e_2;
import yb.g_2;
import yb.k_2;

public final class StrikethroughRule extends k_2 {
  public static final boolean strikethroughAvailable;
  static {
    boolean flag;
    // Catching Throwable also covers NoClassDefFoundError, so a missing extension only sets the
    // flag to false.
    try {
      Class.forName("org.commonmark.ext.gfm.strikethrough.Strikethrough");
      flag = true;
    } catch (Throwable thr) {
      flag = false;
    }
    strikethroughAvailable = flag;
  }

  public static Object renderStrikethrough(i_2 sentryClient) {
    tb.c_2 markwon = sentryClient.r();
    j strikethroughSpanFactory = markwon.a().d(Strikethrough.class);
    // With no factory for Strikethrough, null is returned and passed on to tb.i_2.c; the plain
    // span is not used in its place.
    if (strikethroughSpanFactory == null) {
      return null;
    }
    return strikethroughSpanFactory.a(markwon, sentryClient.E());
  }

  @Override
  public final Collection b() {
    return Arrays.asList("s", "del");
  }

  @Override
  public final void a(i_2 sentryClient, io.sentry.config.a requestTracker, g_2 commonmarkNode) {
    if (commonmarkNode.c()) {
      e_2 parent = commonmarkNode.b();
      k_2.c(sentryClient, requestTracker, parent);
    }
    Object strikethroughSpanObj;
    tb.i_2 mBuilder = (tb.i_2) sentryClient.j_2;
    if (strikethroughAvailable) {
      strikethroughSpanObj = renderStrikethrough(sentryClient);
    } else {
      strikethroughSpanObj = new StrikethroughSpan();
    }
    int length = commonmarkNode.d;
    tb.i_2.c(mBuilder, strikethroughSpanObj, commonmarkNode.b, length);
  }
}
