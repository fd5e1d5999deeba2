package app.views

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * A view whose drawable state change can be held back: a posted task clears pendingState and
 * applies the change.
 */
open class DelayedStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var pendingState: IntArray? = null

    public override fun drawableStateChanged() {
        super.drawableStateChanged()
    }
}
