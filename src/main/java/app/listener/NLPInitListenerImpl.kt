package app.listener

import app.search.ui.UiController
import com.mi.appfinder.ui.globalsearch.zeroPage.SearchZeroPage
import java.lang.ref.WeakReference

/**
 * Waits in NlpManager.initListeners for NLP's init: type 0 refreshes a zero page, type 1 lets a
 * UiController show its switch dialog. The target is held weakly.
 */
class NLPInitListenerImpl private constructor(@JvmField val type: Int, target: Any) {
    @JvmField
    val reference = WeakReference(target)

    constructor(zeroPage: SearchZeroPage) : this(0, zeroPage)

    constructor(controller: UiController) : this(1, controller)
}
