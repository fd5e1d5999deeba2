/*
 * Positions and sizes a popup relative to an anchor inside a window by reading and writing fields
 * of a shared PopupLayout. measure fills in the content and popup sizes, either from per-item
 * sizes or from a content rectangle. computeTop and computeLeft read those sizes, so measure has
 * to run first. exceedsHeight reports whether the content is taller than the available height or
 * the maximum height.
 */
package app.popup2;

import android.graphics.Rect;

import positioning.PopupLayout;
import positioning.PositionStrategy;

public final class PopupPositionCalculator implements PositionStrategy {
   public float offsetX;
   public float offsetY;
   public int edgeMargin;

   // Centers the popup vertically on the anchor, kept within 10%..90% of the window height.
   @Override
   public final int computeTop(PopupLayout layout) {
      Rect anchorRect = layout.anchorRect;
      Rect windowRect = layout.windowRect;
      // offsetY is cut to an int before the sum, and the half height uses integer division; e.g.
      // anchor top 400, offset 20.7, content 300 gives 400 + 20 - 150 = 270.
      float top = anchorRect.top + (int) this.offsetY - layout.contentHeight / 2;
      if (top < windowRect.height() * 0.1F) {
         top = windowRect.height() * 0.1F;
      }

      float contentHeight = layout.contentHeight;
      if (top + contentHeight > windowRect.height() * 0.9F) {
         top = windowRect.height() * 0.9F - contentHeight;
      }

      // This is reached only when the content is taller than 80% of the window: with window 1000
      // and content 900, top becomes 900 - 900 = 0, so it is raised to 100 and popupHeight is cut
      // to (int) 799.99995 = 799.
      if (top < windowRect.height() * 0.1F) {
         top = windowRect.height() * 0.1F;
         layout.popupHeight = (int) (windowRect.height() * 0.79999995F);
      }

      return (int) top;
   }

   @Override
   public final boolean exceedsHeight(int availableHeight, PopupLayout layout) {
      int contentHeight = layout.contentHeight;
      return contentHeight > availableHeight || contentHeight > layout.maxHeight;
   }

   @Override
   public final int computeLeft(PopupLayout layout) {
      Rect anchorRect = layout.anchorRect;
      Rect windowRect = layout.windowRect;
      int left = anchorRect.left + (int) this.offsetX;
      // Snaps to a margin when the left position is within one popup width of either edge; e.g.
      // window 1080, popup 300, margin 16: left 250 becomes 16, left 900 becomes 1080 - 16 - 300 =
      // 764, and left 500 stays as it is.
      boolean nearLeftEdge = left <= layout.popupWidth;
      boolean nearRightEdge = left >= windowRect.width() - layout.popupWidth;
      int margin = this.edgeMargin;
      if (nearLeftEdge) {
         left = margin;
      } else if (nearRightEdge) {
         left = windowRect.width() - margin - layout.popupWidth;
      }

      return left;
   }

   @Override
   public final void measure(PopupLayout layout) {
      int[][] itemSizes = layout.itemSizes;
      if (itemSizes != null) {
         int maxWidth = layout.maxWidth;
         int maxHeight = layout.maxHeight;
         int totalHeight = 0;
         int widest = 0;

         for (int[] size : itemSizes) {
            int width = size[0];
            int height = size[1];
            // Widths are capped at maxWidth but heights are summed without a cap; popupHeight is
            // then clamped to maxHeight, while contentHeight keeps the full total.
            if (width > maxWidth) {
               width = maxWidth;
            }

            widest = Math.max(width, widest);
            totalHeight += height;
         }

         layout.contentHeight = totalHeight;
         layout.popupHeight = totalHeight <= maxHeight ? totalHeight : maxHeight;
         // minWidth sets a floor on the popup width even when every item is narrower.
         layout.contentWidth = layout.popupWidth = Math.max(widest, layout.minWidth);
      } else {
         Rect contentRect = layout.contentRect;
         layout.contentHeight = contentRect.height();
         layout.contentWidth = contentRect.width();
         layout.popupHeight = contentRect.height();
      }
   }
}
