/*
 * Wraps one delegate object whose type depends on which method is called. Each method casts the
 * delegate to the type it needs (a material token, a map, an action bar container, a cascading
 * popup, a toolbar, a native ad, a request handler, a service, a callable or a capture session)
 * and then reads or writes that object's own fields. The constructors decide what the delegate is,
 * so a method called on a wrapper holding another type fails with ClassCastException. The delegate
 * is the only state, and it is shared with whatever else holds that object.
 */
package app.bridge

import app.token.TokenConfig
import miuix.theme.token.MaterialToken
import android.app.Service
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.util.CloseGuard
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.fragment.app.P_2
import app.ad.SerializingBuffer
import app.ads4.AdViewBinder
import app.theme.ThemeUtils
import app.delegate.TaggedDelegate
import app.flags.AppMeasurement
import app.flags.SessionLogger
import app.futures.ResultHandler
import app.menu.CascadingPopup
import app.menu.MenuBuilder
import app.menu.MenuBuilderCallback
import app.menu.NewsCardPageAdapter
import app.menu.PopupMenuInfo
import app.request.Request
import app.request.RequestHandler
import app.request.RequestInterceptor
import app.rewarded.impl.ColorUtils
import app.rewarded.impl.ComponentRegistrar
import app.rewarded.impl.MenuState
import app.submenu.MenuCallback
import app.submenu.MenuModel
import app.submenu.SubMenuModel
import app.tasks.UriTask
import app.types.TypeHandler
import app.widget.MenuHoverListener
import camera.capture.CaptureSession
import camera.capture.ComponentContainer
import camera.quirk.QuirkLookup
import camera.surface.SurfaceReferences
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd
import java.lang.reflect.Type
import java.util.HashMap
import java.util.concurrent.Callable
import miuix.appcompat.internal.app.widget.ActionBarContainer
import miuix.appcompat.internal.app.widget.ActionBarContextView
import miuix.appcompat.internal.app.widget.ActionBarView
import v4.FetchCallback
import v4.TaskCallback

/** Functions of DelegateWrapper that nothing in the app calls, kept whole. */
class DelegateWrapperLib(private val delegate: Any?) {
    /**
     * Sets j to 1, copies the base type and value, and clears m. n becomes 1 only when the config
     * has colors; then the colors and color mode are copied and q is cleared. With null colors n
     * is 0, and o, p and q keep whatever they held before.
     */
    fun applyThemeConfig(config: TokenConfig) {
        val tokenData: MaterialToken = delegate as MaterialToken
        tokenData.j = 1
        tokenData.k = config.baseType
        tokenData.l = config.baseValue
        tokenData.m = null
        val gradient: IntArray? = config.colors
        if (gradient != null) {
            tokenData.n = 1
            tokenData.o = gradient
            tokenData.p = config.colorMode
            tokenData.q = null
        } else {
            tokenData.n = 0
        }
    }

    /**
     * Needs at least 21 values: indices 0 to 20 go into F through j1 in order. A shorter array
     * throws partway through, after E and the earlier fields are already written.
     */
    fun applyColorPalette(values: FloatArray) {
        val tokenData: MaterialToken = delegate as MaterialToken
        tokenData.E = 1
        tokenData.F = values[0]
        tokenData.G = values[1]
        tokenData.H = values[2]
        tokenData.I = values[3]
        tokenData.X = values[4]
        tokenData.Y = values[5]
        tokenData.Z = values[6]
        tokenData.W0 = values[7]
        tokenData.X0 = values[8]
        tokenData.Y0 = values[9]
        tokenData.Z0 = values[10]
        tokenData.a1 = values[11]
        tokenData.b1 = values[12]
        tokenData.c1 = values[13]
        tokenData.d1 = values[14]
        tokenData.e1 = values[15]
        tokenData.f1 = values[16]
        tokenData.g1 = values[17]
        tokenData.h1 = values[18]
        tokenData.i1 = values[19]
        tokenData.j1 = values[20]
    }

    // Picks the wrapped object by kind code.
    constructor(kind: Int) : this(
        when (kind) {
            // Kind 9 gives the empty map that registerFactory fills, kind 15 gives the quirk
            // looked up for the extra cropping class, and any other kind gives a CloseGuard.
            9 -> HashMap<Any?, Any?>()
            15 -> QuirkLookup.get(ExtraCroppingQuirk::class.java)
            else -> CloseGuard()
        }
    )

    /**
     * Builds a material token of kind 10 with the "bottomsheet-default" name and the caller's tag.
     */
    constructor(tag: String) : this(MaterialToken(10).apply {
        h = "bottomsheet-default"
        i = tag
    })

    /**
     * Keyed by class, so registering the same type again replaces the earlier handler.
     */
    fun registerFactory(factoryType: Class<*>, factoryValue: TypeHandler) {
        (delegate as HashMap<Any?, Any?>)[factoryType] = factoryValue
    }

    override fun getBackground(): Drawable? {
        return (delegate as ActionBarContainer).n
    }

    /**
     * Tells whether the container's background is light. It uses the drawable's extracted color
     * when there is one; otherwise it reads a theme boolean whose default is true.
     */
    override fun j(): Boolean {
        val actionBarContainer: ActionBarContainer = delegate as ActionBarContainer
        val drawable: Drawable? = actionBarContainer.n
        if (drawable != null) {
            val color: Int? = ColorUtils.extractColor(drawable)
            if (color != null) {
                return ColorUtils.isLightColor(color)
            }
        }
        // Falls back to the theme attribute when the background has no solid color.
        return ThemeUtils.getBoolean(2130969657, actionBarContainer.context, true)
    }

    /**
     * Does nothing unless the container's r flag is set. blurEnabled takes the container's z
     * override when it is non-null and falls back to the argument otherwise. Example: z false with
     * an override of true means blur is not switched on here, but a(true) is still called.
     */
    override fun p(z: Boolean) {
        val actionBarContainer = delegate as ActionBarContainer
        if (!actionBarContainer.r) {
            return
        }
        actionBarContainer.x = z
        if (actionBarContainer.A != null) {
            val blurEnabled = actionBarContainer.z ?: z
            if (z) {
                actionBarContainer.A.setSupportBlur(true)
                actionBarContainer.A.setEnableBlur(true)
            }
            actionBarContainer.A.a(blurEnabled)
        }
    }

    /**
     * Returns null when the container has no helper or the helper has no state for z.
     */
    override fun k(z: Boolean): SerializingBuffer? {
        val transitionHelper: ComponentRegistrar? = (delegate as ActionBarContainer).v
        if (transitionHelper == null) {
            return null
        }
        val menuState: MenuState? = transitionHelper.getState(z)
        return menuState?.content
    }

    /**
     * t holds the inverse of z. The blur choice is passed to the bar view and the context view
     * when present, then the container is redrawn.
     */
    override fun r(z: Boolean) {
        val actionBarContainer = delegate as ActionBarContainer
        actionBarContainer.t = !z
        val actionBarView: ActionBarView? = actionBarContainer.h
        if (actionBarView != null) {
            actionBarView.setApplyBgBlur(z)
        }
        val actionBarContextView: ActionBarContextView? = actionBarContainer.k
        if (actionBarContextView != null) {
            actionBarContextView.w(z)
        }
        actionBarContainer.invalidate()
    }

    /**
     * First drops every pending callback on the popup's handler, since a null token matches all of
     * them. It then finds the hovered menu among the showing menus by identity and stops if it is
     * not showing. Example: with A, B and C showing, hovering in B gives index 1 and next item C,
     * and hovering in C gives no next item. The task runs 200 ms later with the menu as its token,
     * so leaving that menu can cancel it.
     */
    override fun onItemHoverEnter(menu: MenuBuilder, item: NewsCardPageAdapter) {
        val popup = delegate as CascadingPopup
        popup.handler.removeCallbacksAndMessages(null)
        val list = popup.showingMenus
        val size = list.size
        var index = -1
        var i = 0
        while (i < size) {
            if (menu === list[i].menu) {
                index = i
                break
            }
            i++
        }
        if (index == -1) {
            return
        }
        val nextItem: PopupMenuInfo? = if (index + 1 < list.size) list[index + 1] else null
        val threadRunnable = UriTask(this, nextItem, item, menu, 1)
        popup.handler.postAtTime(threadRunnable, menu, SystemClock.uptimeMillis() + 200)
    }

    /**
     * Cancels only the callbacks posted with this menu as their token, so pending work for other
     * menus stays.
     */
    override fun onItemHoverExit(menu: MenuBuilder, item: NewsCardPageAdapter) {
        (delegate as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Each provider is told about the menu only when there is no overflow presenter or its
     * overflow is not showing. Every provider must be a P_2. The panel callback is notified in
     * both cases when one is set.
     */
    override fun onMenuModeChange(menu: MenuBuilder) {
        val toolbar: Toolbar = delegate as Toolbar
        val presenter = toolbar.g.z
        if (presenter == null || !presenter.isOverflowShowing()) {
            for (provider in toolbar.Z0.providers) {
                (provider as P_2).a.s(menu)
            }
        }
        val callback: TaggedDelegate? = toolbar.h1
        callback?.onMenuPanelChanged(menu)
    }

    override fun onMenuItemSelected(menu: MenuBuilder, menuItem: MenuItem): Boolean {
        val callback: TaggedDelegate? = (delegate as Toolbar).h1
        return false
    }

    override fun onOpenSubMenu(subMenu: SubMenuModel?): Boolean {
        if (subMenu == null) {
            return false
        }
        return false
    }

    /**
     * Closing a submenu also closes its parent menu; other menus are left alone.
     */
    override fun onCloseMenu(menu: MenuModel?, allMenusAreClosing: Boolean) {
        if (menu is SubMenuModel) {
            menu.parentMenu.close(false)
        }
    }

    /**
     * Wraps the request in a future and registers a loader bound to that future on the request.
     * The future is returned straight away, without waiting.
     */
    override fun o(request: retrofit2.t_2): Any {
        val future = retrofit2.g_2(request)
        request.n(ContentLoader(future))
        return future
    }

    /**
     * The ad's event listener is a loader that wraps the given buffer.
     */
    override fun bindAd(viewBinder: SerializingBuffer) {
        (delegate as NativeAd).setAdEventListener(ContentLoader(viewBinder))
    }

    override fun registerViewForInteraction(view: View) {
        (delegate as NativeAd).registerViewForInteraction(view)
    }

    /**
     * Passes the request on to the next handler in the chain unchanged.
     */
    override fun intercept(request: Request): Any? {
        return (delegate as RequestHandler).next.proceed(request)
    }

    override fun f(): Type {
        return delegate as Type
    }

    /**
     * Gets the measurement instance for the service delegate and checks its logger before
     * returning it.
     */
    fun createServiceComponent(): SessionLogger {
        val logger = AppMeasurement.getInstance(delegate as Service, null, null).logger
        AppMeasurement.checkInitialized(logger)
        return logger
    }

    /**
     * Ignores the task and runs the callable on the calling thread, so anything it throws goes to
     * the caller.
     */
    override fun then(task: FetchCallback): Any? {
        return (delegate as Callable<*>).call()
    }

    override fun onSuccess(result: Any?) {
    }

    /**
     * Releases this session's held surfaces under its own lock and nulls them so they are not
     * released twice, then reports the session finished. The same is then done for each session
     * listed before this one, and the loop stops at this session. Example: with S1, S2 and S3
     * listed and S2 failing, S2 and S1 are finished and S3 is not. Each lock is taken on its own
     * and never nested.
     */
    override fun onFailure(throwable: Throwable) {
        val session: CaptureSession = delegate as CaptureSession
        synchronized(session.lock) {
            val surfaces = session.heldSurfaces
            if (surfaces != null) {
                SurfaceReferences.releaseAll(surfaces)
                session.heldSurfaces = null
            }
        }
        session.sessionCallback.onSessionFinished()
        val container: ComponentContainer = session.sessionContainer
        for (other in container.getSessions()) {
            if (other === session) {
                break
            }
            synchronized(other.lock) {
                val surfaces = other.heldSurfaces
                if (surfaces != null) {
                    SurfaceReferences.releaseAll(surfaces)
                    other.heldSurfaces = null
                }
            }
            other.sessionCallback.onSessionFinished()
        }
        // Finally drops the session from the sessions still being created, under the container's
        // lock.
        synchronized(container.lock) { container.creatingSessions.remove(session) }
    }
}
