/*
 * Comparator whose ordering is chosen by the int given at construction, with target supplying what
 * that ordering needs: a Collator for search cards in mode 0, a Kotlin two-argument function for
 * modes 4 to 6, and a Rect for the default mode, which ranks Size values by closeness to it. Mode
 * 2 ranks search sections by a fixed weight per section-type ordinal and ignores target. Every
 * other code, including 1 and 3, falls to the Size ordering.
 */
package app.finder.adapter;

import android.graphics.Rect;
import android.util.Size;

import app.search.score.SearchScoreManager;

import com.mi.appfinder.common.bean.IFinderEntity;
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean;


import search.sections.SearchSection;

import java.text.Collator;
import java.util.Comparator;

public final class SortComparator implements Comparator {
    public final Object target;
    public final int type;

    public SortComparator(Object obj, int i) {
        this.type = i;
        this.target = obj;
     }

    @Override
    public final int compare(final Object target1, final Object target2) {
        switch (this.type) {
            case 0:
                SearchCard a = (SearchCard) target1;
                SearchCard b = (SearchCard) target2;
                SearchScoreManager searchScoreManager = SearchScoreManager.INSTANCE;
                // Sources with a preset score of Double.MAX_VALUE go before all others; when both
                // or neither have it, the order falls through to card type.
                double presetFirstScore = searchScoreManager.getPresetFirstScore(a.source);
                double presetFirstScore2 = searchScoreManager.getPresetFirstScore(b.source);
                if (presetFirstScore == Double.MAX_VALUE && presetFirstScore2 != Double.MAX_VALUE) {
                    return -1;
                }
                if (presetFirstScore != Double.MAX_VALUE && presetFirstScore2 == Double.MAX_VALUE) {
                    return 1;
                }
                int typeB = b.type;
                int typeA = a.type;
                // Smaller card types sort first, so a type 5 card goes before a type 32 card.
                if (typeB > typeA) {
                    return -1;
                }
                if (typeB < typeA) {
                    return 1;
                }
                // Two type-32 cards that both hold group beans are ordered by title through the
                // Collator; any other pair of equal type compares as 0, so a stable sort keeps
                // their input order.
                if (typeA == 32) {
                    IFinderEntity gl = a.data;
                    if (gl instanceof FinderExtendsGroupBean) {
                        IFinderEntity srl = b.data;
                        if (srl instanceof FinderExtendsGroupBean) {
                            return ((Collator) this.target).compare(((FinderExtendsGroupBean) gl).title, ((FinderExtendsGroupBean) srl).title);
                        }
                    }
                }
                return 0;

            case 2:
                SearchSection o1 = (SearchSection) target1;
                SearchSection o2 = (SearchSection) target2;
                // Lower weight sorts first
                int typeWeight;
                // Ordinal 10 weighs 3 and so sorts between ordinals 1 and 2, and ordinal 9 (weight
                // 6) goes before 8 (weight 7) and 5 (weight 8); ordinals past 10 get
                // Integer.MAX_VALUE and go last.
                switch (o1.getType().ordinal()) {
                    case 0:
                        typeWeight = 1;
                        break;
                    case 1:
                        typeWeight = 2;
                        break;
                    case 2:
                        typeWeight = 4;
                        break;
                    case 3:
                    case 4:
                        typeWeight = 5;
                        break;
                    case 5:
                        typeWeight = 8;
                        break;
                    case 6:
                    case 7:
                        typeWeight = 9;
                        break;
                    case 8:
                        typeWeight = 7;
                        break;
                    case 9:
                        typeWeight = 6;
                        break;
                    case 10:
                        typeWeight = 3;
                        break;
                    default:
                        typeWeight = Integer.MAX_VALUE;
                        break;
                }
                // Same table for the second section; Integer.compare gives the right sign even
                // when one weight is Integer.MAX_VALUE.
                int typeWeight2;
                switch (o2.getType().ordinal()) {
                    case 0:
                        typeWeight2 = 1;
                        break;
                    case 1:
                        typeWeight2 = 2;
                        break;
                    case 2:
                        typeWeight2 = 4;
                        break;
                    case 3:
                    case 4:
                        typeWeight2 = 5;
                        break;
                    case 5:
                        typeWeight2 = 8;
                        break;
                    case 6:
                    case 7:
                        typeWeight2 = 9;
                        break;
                    case 8:
                        typeWeight2 = 7;
                        break;
                    case 9:
                        typeWeight2 = 6;
                        break;
                    case 10:
                        typeWeight2 = 3;
                        break;
                    default:
                        typeWeight2 = Integer.MAX_VALUE;
                        break;
                }
                return Integer.compare(typeWeight, typeWeight2);


            case 4:
                // Modes 4, 5 and 6 behave alike: the stored function's result is taken as a Number
                // and narrowed to int.
                return ((Number) ((kotlin.jvm.functions.Function2) this.target).invoke(target1, target2)).intValue();

            case 5:
                return ((Number) ((kotlin.jvm.functions.Function2) this.target).invoke(target1, target2)).intValue();

            case 6:
                return ((Number) ((kotlin.jvm.functions.Function2) this.target).invoke(target1, target2)).intValue();

            default:
                Size window1 = (Size) target1;
                Size window2 = (Size) target2;
                // The score is the Manhattan distance between the size and the rect's width and
                // height; against a 100 by 50 rect, 120 by 40 scores 30 and 90 by 50 scores 10, so
                // 90 by 50 sorts first.
                int width1 = Math.abs(window1.getWidth() - ((Rect) this.target).width())
                        + Math.abs(window1.getHeight() - ((Rect) this.target).height());
                int width2 = Math.abs(window2.getWidth() - ((Rect) this.target).width())
                        + Math.abs(window2.getHeight() - ((Rect) this.target).height());

                // A smaller distance gives a negative result, putting the closer size first.
                return width1 - width2;
        }
    }
}
