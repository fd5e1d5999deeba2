package app.ui

import android.view.View

/** Fades [animatedView] in as its show animation runs. */
class ShowCallbackTask(@JvmField val animatedView: View)
