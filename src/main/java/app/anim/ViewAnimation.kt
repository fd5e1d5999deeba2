package app.anim

import android.view.View

/** The press animation a text block's container runs; it holds the animated view. */
class ViewAnimation(val view: View)
