/*
 * Base for inline tag rules. When c() holds, the node's b() goes to k_2.c first. Then renderTag
 * makes an object, and a non-null one is applied through tb.i_2.c over the node's b to d range.
 */
package text.markdown;

import F2.v_2;

import app.dispatch5.i_2;

import yb.e_2;
import yb.g_2;
import yb.k_2;

public abstract class AbstractTagRule extends k_2 {
  public abstract Object renderTag(tb.c_2 markwon, v_2 markwonVisitor, g_2 commonmarkNode);

  @Override
  public final void a(i_2 sentryClient, io.sentry.config.a requestTracker, g_2 commonmarkNode) {
    if (commonmarkNode.c()) {
      e_2 parent = commonmarkNode.b();
      k_2.c(sentryClient,requestTracker, parent);
    }
    Object inlineTagSpan = renderTag((tb.c_2)sentryClient.h,
            (v_2)sentryClient.i, commonmarkNode);
    if (inlineTagSpan != null) {
      int length = commonmarkNode.d;
      tb.i_2.c((tb.i_2)sentryClient.j_2, inlineTagSpan, commonmarkNode.b, length);
    }
  }
}
