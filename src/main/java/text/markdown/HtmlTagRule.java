/*
 * Serves one group of HTML tags per kind: 0 i, em, cite and dfn; 1 headings h1 to h6; 2 img; 3 a;
 * 4 b and strong; 5 sub; and any other value sup. b() lists the tag names for the kind, and
 * renderTag builds the object for a matching node. Kinds 0 to 4 look up a factory in markwon.g by
 * class and return null when none is registered. Sub and sup build a Cb.a directly, so they never
 * return null.
 */
package text.markdown;

import Eb.h_2;
import Eb.i_2;
import Eb.j;

import F2.o_2;
import F2.v_2;

import Wb.f_2;

import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import sf.m_2;

import yb.g_2;

public final class HtmlTagRule extends AbstractTagRule {
  public final int kind;

  public HtmlTagRule(int kind) {
    super();
    this.kind = kind;
  }

  /** Creates the image tag rule; the size parser argument is not used. */
  public HtmlTagRule(f_2 sizeParser) {
    super();
    this.kind = 2;
  }

  @Override
  public final Collection b() {
    switch (kind) {
      case 0:
        return Arrays.asList("i", "em", "cite", "dfn");
      case 1:
        return Arrays.asList("h1", "h2", "h3", "h4", "h5", "h6");
      case 2:
        return Collections.singleton("img");
      case 3:
        return Collections.singleton("a");
      case 4:
        return Arrays.asList("b", "strong");
      case 5:
        return Collections.singleton("sub");
      default:
        return Collections.singleton("sup");
    }
  }

  @Override
  public final Object renderTag(tb.c_2 markwon, v_2 markwonVisitor, g_2 commonmarkNode) {
    switch (kind) {
      case 0:
        j span = markwon.g.d(sf.g_2.class);
        return span == null ? null : span.a(markwon, markwonVisitor);
      case 1:
        j headingSpan = markwon.g.d(sf.j.class);
        if (headingSpan != null) {
          // The level is read from the tag name after its first character, so "h3" gives 3. A
          // parse failure leaves 0, which the range check below rejects, returning null.
          int i2 = 0;
          try {
            i2 = Integer.parseInt(commonmarkNode.a.substring(1));
          } catch (NumberFormatException exception) {
            exception.printStackTrace();
          }
          if (i2 >= 1 && i2 <= 6) {
            ub.d_2.d.b(markwonVisitor, i2);
            return headingSpan.a(markwon, markwonVisitor);
          }
          return null;
        }
        return null;
      case 2:
        // An img with a missing or empty src produces nothing.
        String imageSource = (String) commonmarkNode.a().get("src");
        if (TextUtils.isEmpty(imageSource)) {
          return null;
        }
        j imageVJ = markwon.g.d(m_2.class);
        if (imageVJ == null) {
          return null;
        }
        // getClass() throws NullPointerException if markwon.e is null; its result is not used.
        markwon.e.getClass();
        Map attributes = commonmarkNode.a();
        String imageStyleStr = (String) attributes.get("style");
        boolean isStyleStrNotEmpty = !TextUtils.isEmpty(imageStyleStr);
        // Width and height from the inline style, if present.
        h_2 imageStyleDimensionInfo = null;
        h_2 imageStyleDimensionInfo3 = null;
        // Style properties are scanned in order, and the loop stops once both width and height are
        // found. Until then, a later duplicate of one overwrites the earlier value.
        if (isStyleStrNotEmpty) {
          o_2 propReader = new o_2(2, imageStyleStr);
          yb.a iterator = new yb.a(propReader);
          while (iterator.hasNext()) {
            yb.b_2 prop = (yb.b_2) iterator.next();
            String propName = prop.a;
            if ("width".equals(propName)) {
              imageStyleDimensionInfo = f_2.r(prop.b);
            } else if ("height".equals(propName)) {
              imageStyleDimensionInfo3 = f_2.r(prop.b);
            }
            if (imageStyleDimensionInfo != null && imageStyleDimensionInfo3 != null) {
              break;
            }
          }
        }
        Object imageSize = null;
        // Style values win, and a dimension the style lacks falls back to the width or height
        // attribute. For a style giving only width plus a height attribute, width comes from the
        // style and height from the attribute. With neither source, imageSize stays null.
        if (imageStyleDimensionInfo != null && imageStyleDimensionInfo3 != null) {
          imageSize = new i_2(imageStyleDimensionInfo, imageStyleDimensionInfo3);
        } else {
          if (imageStyleDimensionInfo == null) {
            imageStyleDimensionInfo = f_2.r((String) attributes.get("width"));
          }
          if (imageStyleDimensionInfo3 == null) {
            imageStyleDimensionInfo3 = f_2.r((String) attributes.get("height"));
          }
          if (imageStyleDimensionInfo != null || imageStyleDimensionInfo3 != null) {
            imageSize = new i_2(imageStyleDimensionInfo, imageStyleDimensionInfo3);
          }
        }
        // The source, the size (possibly null) and false are stored on the visitor before the
        // factory is called.
        Eb.g_2.a.b(markwonVisitor, imageSource);
        Eb.g_2.c.b(markwonVisitor, imageSize);
        Eb.g_2.b.b(markwonVisitor, false);
        return imageVJ.a(markwon, markwonVisitor);
      case 3:
        // A link needs a non-empty href, which is stored on the visitor before the factory is
        // called.
        String href = (String) commonmarkNode.a().get("href");
        if (TextUtils.isEmpty(href)) {
          return null;
        }
        j linkSpan = markwon.g.d(sf.o_2.class);
        if (linkSpan != null) {
          ub.d_2.e.b(markwonVisitor, href);
          return linkSpan.a(markwon, markwonVisitor);
        }
        return null;
      case 4:
        j strongEmphasisSpanJV = markwon.g.d(sf.v_2.class);
        return strongEmphasisSpanJV == null ? null : strongEmphasisSpanJV.a(markwon, markwonVisitor);
      case 5:
        return new Cb.a(0);
      default:
        return new Cb.a(1);
    }
  }
}
