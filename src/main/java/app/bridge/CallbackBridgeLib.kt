package app.bridge

import android.util.Log
import android.view.View
import app.tracking.BoundsJson
import app.util7.DelayConfig
import com.mi.appfinder.ui.globalsearch.view.animation.OS3AnimationStrategy
import miuix.animation.Folme
import miuix.animation.FolmeEase
import miuix.animation.base.AnimConfig
import miuix.animation.property.ViewProperty
import org.json.JSONObject

/** Functions of CallbackBridge that nothing in the app calls, kept whole. */
class CallbackBridgeLib {
    fun captureViewBounds(view: View?): JSONObject {
        if (view == null) {
            // A null view reports zero bounds rather than failing.
            return BoundsJson.create(0, 0, 0, 0)
        }
        val width: Int = view.width
        val height: Int = view.height
        // The target array is reused as the output buffer for screen coordinates and must hold at
        // least two entries.
        val location = this.target as IntArray
        view.getLocationOnScreen(location)
        return BoundsJson.create(location[0], location[1], width, height)
    }

    fun releaseTouchEnterAnimation() {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "releaseTouchEnterAnimation:")
        // isReady is false while entering and set to true again on exit.
        strategy.isReady = false
        val container = strategy.searchContainer
        if (container != null) {
            val style = Folme.use(container).state()
            val config: AnimConfig =
                AnimConfig()
                    .setEase(FolmeEase.spring(0.8f, 0.3f))
                    .addListeners(strategy.blurHelper)
                    .setSpecial(
                        ViewProperty.ALPHA,
                        OS3AnimationStrategy.sinOutEaseSecondary
                    )
            style.to(
                ViewProperty.TRANSLATION_Y, 0.0f,
                ViewProperty.SCALE_X, 1.0f,
                ViewProperty.SCALE_Y, 1.0f,
                ViewProperty.ALPHA, 1.0f,
                config
            )
        }
        Folme.use(strategy).to("blurRadius", DelayConfig.delayMs, OS3AnimationStrategy.springStyle)
    }

    fun releaseTouchExitContinueAnimation() {
        val strategy = this.target as OS3AnimationStrategy
        Log.d("OS3AnimationStrategy", "releaseTouchExitContinueAnimation:")
        strategy.isReady = true
        // The blur fade starts before the container exit so both run together. The keyboard is
        // hidden last.
        Folme.use(strategy).to("blurRadius", 0, OS3AnimationStrategy.exitSpringStyle)
        val container = strategy.searchContainer
        if (container != null) {
            val style = Folme.use(container).state()
            val config: AnimConfig =
                AnimConfig()
                    .setEase(FolmeEase.spring(0.95f, 0.35f))
                    .setSpecial(
                        ViewProperty.ALPHA,
                        OS3AnimationStrategy.sinOutEase
                    )
                    .addListeners(strategy.blurHelper)
            // This end pose matches initAnimation, so the next enter starts from the same state.
            style.to(
                ViewProperty.TRANSLATION_Y, strategy.inputHeight,
                ViewProperty.SCALE_X, 1,
                ViewProperty.SCALE_Y, 1,
                ViewProperty.ALPHA, 0,
                config
            )
        }
        strategy.showHideSoftInput(false)
    }
}
