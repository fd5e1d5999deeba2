package app.finder.adapter;

import B.l0_2;
import H.o_2;
import V.d_2;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.util.Size;
import app.search.score.SearchScoreManager;
import com.mi.appfinder.common.bean.IFinderEntity;
import com.mi.appfinder.ui.globalsearch.searchPage.bean.FinderExtendsGroupBean;
import io.branch.search.internal.p_2;
import io.branch.search.internal.workflow.f_2;
import io.branch.search.ui.BranchEntity;
import search.sections.SearchSection;
import java.text.Collator;
import java.util.Comparator;

/**
 * SortComparator's types 1 (the Branch SDK's app entity order) and 3 (CameraX's surface order);
 * nothing in the project creates those types. Kept here whole, left out of the build.
 */
public final class SortComparatorLib {
    public Object target;
    public int type;

    public final int compare(final Object target1, final Object target2) {
        switch (this.type) {
            case 1:
                return f_2.a((p_2) this.target, (BranchEntity.App) target1, (BranchEntity.App) target2);

            case 3:
                o_2 e1 = (o_2) target1;
                o_2 e2 = (o_2) target2;
                // MediaCodec surfaces last, l0_2 / d_2 surfaces first
                Class containerClass = e1.a.j_2;
                // Priority is 0 for l0_2 or d_2, 2 for MediaCodec and 1 otherwise, so the
                // subtraction below stays within -2..2.
                int priority = containerClass == MediaCodec.class ? 2 : containerClass != l0_2.class && containerClass != d_2.class ? 1 : 0;
                Class containerClass2 = e2.a.j_2;
                int priority2 = containerClass2 == MediaCodec.class ? 2 : containerClass2 != l0_2.class && containerClass2 != d_2.class ? 1 : 0;

                return priority - priority2;

        }
        return 0;
    }
}
