/*
 * Applies formatting objects for blockquote, ol/ul and u/ins tags, chosen by kind. Blockquote and
 * list objects come from factories registered in markwon.g and are skipped when none exists.
 * Underline always uses an Android UnderlineSpan. Objects are applied through tb.i_2.c over a
 * node's b to d range.
 */
package text.markdown;

import Eb.j;

import F2.v_2;

import android.text.style.UnderlineSpan;

import app.dispatch5.i_2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import sf.r_2;

import tb.f_2;

import yb.e_2;
import yb.g_2;
import yb.k_2;

/** Handles blockquote (kind 0), list (kind 1) and underline (other kinds) HTML tags. */
public final class ListQuoteRule extends k_2 {
  public final int kind;

  public ListQuoteRule(int kind) {
    super();
    this.kind = kind;
  }

  @Override
  public final Collection b() {
    switch (kind) {
      case 0:
        return Collections.singleton("blockquote");
      case 1:
        return Arrays.asList("ol", "ul");
      default:
        return Arrays.asList("u", "ins");
    }
  }

  @Override
  public final void a(i_2 sentryClient, io.sentry.config.a requestTracker, g_2 commonmarkListItem) {
    switch (kind) {
      case 0:
        if (commonmarkListItem.c()) {
          k_2.c(sentryClient, requestTracker, commonmarkListItem.b());
        }
        tb.c_2 mMarkwon = (tb.c_2) sentryClient.h;
        j blockQuoteOverrideJV = mMarkwon.g.d(sf.b_2.class);
        if (blockQuoteOverrideJV != null) {
          Object blockQuoteSpanObj = blockQuoteOverrideJV.a(mMarkwon, (v_2) sentryClient.i);
          int length = commonmarkListItem.d;
          tb.i_2.c((tb.i_2) sentryClient.j_2, blockQuoteSpanObj, commonmarkListItem.b, length);
        }
        break;
      case 1:
        // When c() is false, the list produces no objects at all, and its items are not visited
        // here.
        if (commonmarkListItem.c()) {
          boolean z = false;
          int i2 = 1;
          e_2 commonmarkList = commonmarkListItem.b();
          if ("ol".equals(commonmarkList.a)) {
            z = true;
          }
          String str = commonmarkList.a;
          int i4 = 0;
          if ("ul".equals(str) || z) {
            tb.c_2 mMarkwon2 = (tb.c_2) sentryClient.h;
            j overrideJV = mMarkwon2.g.d(r_2.class);
            e_2 nodeList = commonmarkList;
            // Walks the ancestor chain through e, counting ul and ol ancestors as the bullet
            // depth. A ul inside one ol gets depth 1, and a top-level list gets 0.
            while (true) {
              nodeList = nodeList.e;
              if (nodeList != null) {
                String str2 = nodeList.a;
                if ("ul".equals(str2) || "ol".equals(str2)) {
                  i4++;
                }
              } else {
                // A null child list is treated as empty, so the loop below just returns.
                List arrayList = commonmarkList.f;
                if (arrayList == null) {
                  arrayList = Collections.emptyList();
                } else {
                  arrayList = Collections.unmodifiableList(arrayList);
                }
                Iterator it = arrayList.iterator();
                // counter is the next ordered number, starting at 1, and only li children advance
                // it. An ol with three li items numbers them 1, 2 and 3, even if other children
                // sit between them.
                int counter = i2;
                while (true) {
                  boolean hasNext = it.hasNext();
                  i2 = counter;
                  if (hasNext) {
                    e_2 nodeListItem = (e_2) it.next();
                    // Every child is visited through k_2.c, li or not, before its own object is
                    // made.
                    k_2.c(sentryClient, requestTracker, nodeListItem);
                    if (overrideJV != null) {
                      if ("li".equals(nodeListItem.a)) {
                        boolean isOrdered = z;
                        f_2 iFVar2 = ub.d_2.a;
                        v_2 mRegistry = (v_2) sentryClient.i;
                        // Ordered items store ORDERED and their number, and bullet items store
                        // BULLET and the depth. Both are stored on the visitor right before the
                        // factory call.
                        if (isOrdered) {
                          iFVar2.b(mRegistry, ub.c_2.ORDERED);
                          ub.d_2.c.b(mRegistry, counter);
                          counter++;
                          i2 = counter;
                        } else {
                          iFVar2.b(mRegistry, ub.c_2.BULLET);
                          ub.d_2.b.b(mRegistry, i4);
                          i2 = counter;
                        }
                        Object octSpanObj = overrideJV.a(mMarkwon2, mRegistry);
                        int length2 = nodeListItem.d;
                        tb.i_2.c((tb.i_2) sentryClient.j_2, octSpanObj, nodeListItem.b, length2);
                      }
                    }
                    counter = i2;
                  } else {
                    // Returns once all children are done, skipping the break.
                    return;
                  }
                }
              }
            }
          }
        }
        break;
      default:
        // Underline needs no factory, so it is applied even when nothing is registered.
        if (commonmarkListItem.c()) {
          k_2.c(sentryClient, requestTracker, commonmarkListItem.b());
        }
        tb.i_2 mBuilder = (tb.i_2) sentryClient.j_2;
        Object underlineSpanObj = new UnderlineSpan();
        int length4 = commonmarkListItem.d;
        tb.i_2.c(mBuilder, underlineSpanObj, commonmarkListItem.b, length4);
        break;
    }
  }
}
