/*
 * Keeps a card's corner background and its content padding in step with its CardView.
 * updateCardPadding copies the side width and the view's useCompatPadding and preventCornerOverlap
 * flags into the background when any of them differs. It then sets the card's padding, which
 * depends on those same values.
 */
package app.finder3

import H.EncoderProfilesProvider
import H.EncoderProfilesProxy
import android.os.SystemClock
import androidx.cardview.widget.CardView
import app.cache.base.BResultPageClickEvent
import app.cache.base.InvalidQueryAdsClickEvent
import app.search.animation.SearchContainerHolder
import app.search.config2.FinderConfig
import app.search.config2.SearchPrefs
import app.search.util.CommonUtils
import app.search.util.AppSearchUtils
import app.util7.TextFilter
import com.google.android.gms.internal.measurement.I3_2
import com.google.android.gms.internal.measurement.K3_2
import com.google.android.gms.internal.measurement.L2_2
import com.google.android.gms.internal.measurement.N2_2
import com.google.android.gms.internal.measurement.j3_2
import com.google.android.gms.internal.measurement.l3_2
import com.google.gson.internal.ObjectConstructor
import com.mi.appfinder.ui.config.remote.ConfigUpdater
import com.mi.appfinder.ui.config.remote.RemoteConfig
import io.branch.search.sesame_lite.internal.SearchAliasCursor
import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction
import app.dispatch5.s_2
import org.json.JSONException
import org.json.JSONObject
import io.objectbox.internal.CursorFactory
import app.flags.FlagValueSupplier
import app.gradient.DeferrableSurfaceCloser
import app.gradient.GradientKeyframe
import app.gradient.GradientParser
import app.gradient.GradientStopsInterpolator
import logging.Logger
import java.util.ArrayList

/** Functions of AppFinderHelper that nothing in the app calls, kept whole. */
class AppFinderHelperLib {
    fun updateCardPadding(card: s_2, sideWidth: Float) {
        val cornerBackground = card.h as o0.a
        val cornerCardView = card.i  as CardView
        val currentContentPadding = cornerCardView.useCompatPadding
        val currentPreventCornerOverlap = cornerCardView.preventCornerOverlap
        // Only when at least one of the three values changes are the background's fields
        // rewritten, b(null) called and the drawable invalidated. Calling again with the same
        // values redraws nothing.
        if (sideWidth != cornerBackground.e
            || cornerBackground.f != currentContentPadding
            || cornerBackground.g != currentPreventCornerOverlap) {
            cornerBackground.apply {
                e = sideWidth
                f = currentContentPadding
                g = currentPreventCornerOverlap
            }
            cornerBackground.b(null)
            cornerBackground.invalidateSelf()
        }
        // Without compat padding, all four padding values are 0.
        if (!cornerCardView.useCompatPadding) {
            card.w(0, 0, 0, 0)
        } else {
            // The background is read again after the update above, so the padding uses the side
            // width just set.
            val background = card.h  as o0.a
            val r = background.e
            val r1 = background.a
            // Both values are rounded up to whole pixels, for example 3.2 becomes 4. n goes to w's
            // first and third arguments and n2 to its second and fourth.
            val n = Math.ceil(o0.b_2.a(r, r1, cornerCardView.preventCornerOverlap).toDouble()).toInt()
            val n2 = Math.ceil(o0.b_2.b(r,r1,cornerCardView.preventCornerOverlap).toDouble()).toInt()
            card.w(n,n2,n,n2)
        }
    }
}
