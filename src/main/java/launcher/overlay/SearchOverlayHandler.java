/*
 * Handler.Callback that LauncherOverlayStub installs when client option bit 1 is set; it owns one
 * SearchOverlayWindow and applies the stub's queued commands to it on the main thread. What 1
 * builds and attaches a new window, detaching any previous one, and reports status 1 through the
 * stub. What 3 detaches the window and reports 0 unless arg1 is nonzero. Scroll messages 4, 5 and
 * 6 turn the launcher's scroll progress into a synthetic touch sequence on the window, and the
 * other codes forward show and hide, lifecycle, alpha, scale and configuration changes. Every
 * message other than attach is ignored while no window exists.
 */
package launcher.overlay;

import feature.registry.OverlayHandlerBase;

import launcher.callback.LauncherOverlayCallback;

import app.overlay.OverlayController;
import app.overlay.OverlayState;
import app.overlay.SearchOverlayContainer;
import app.search7.SearchSession;
import app.bridge.CallbackBridge;
import app.overlay2.DelegateLauncher;
import app.overlay.OverlayManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.mi.appfinder.overlay.GlobalSearchOverlayService;
import com.mi.appfinder.ui.globalsearch.overlay.DelegateActivity;
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;
import com.xiaomi.onetrack.MathUtils;

import java.io.PrintWriter;

public final class SearchOverlayHandler extends OverlayHandlerBase {

    /**
     * Used for reading initialOptions and for reporting attach and detach status back to the
     * launcher.
     */
    public final LauncherOverlayStub stub;
    /**
     * Its cache field supplies the Context the window is built from.
     */
    public final SearchSession host;

    /**
     * The current window; it is null before the first attach and after a detach, and every branch
     * except attach checks for that first.
     */
    public SearchOverlayWindow window;

    public SearchOverlayHandler(SearchSession host, LauncherOverlayStub stub) {
        super(1);
        this.host = host;
        this.stub = stub;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1: // WHAT_WINDOW_ATTACHED
                // A repeated attach replaces the window, and the old one is detached without
                // reporting status 0.
                if (this.window != null) {
                    this.window.detach();
                    this.window = null;
                }
                Pair pair = (Pair) message.obj;
                Configuration config = ((Bundle) pair.first).getParcelable("configuration");
                int initialOptions = this.stub.initialOptions;
                // When the launcher passed a configuration, the window uses a Context derived from
                // it, so its resources follow that configuration rather than the service's own.
                Context cxt = (GlobalSearchOverlayService) this.host.cache;
                if (config != null) {
                    cxt = cxt.createConfigurationContext(config);
                }
                this.window = new SearchOverlayWindow(cxt);
                // With startHidden, attach failures are caught: the handler then runs its own
                // detach branch synchronously with arg1 0, which drops the window and reports
                // status 0 instead of leaving the launcher with a window that never attached.
                if (this.window.startHidden) {
                    try {
                        this.window.attach((Bundle) pair.first, (LauncherOverlayCallback) pair.second);
                        this.stub.notifyOverlayStatus(1);
                    } catch (Throwable th) {
                        // attaching failed: detach again as if the launcher had requested it
                        Message message2 = Message.obtain();
                        message2.what = 3;
                        handleMessage(message2);
                        message2.recycle();
                    }
                } else {
                    Log.d("LauncherOverlayCallback", "handleMessage: WHAT_WINDOW_ATTACHED NO needTryWindowAttach");
                    // Without startHidden, an exception from attach propagates out of
                    // handleMessage.
                    this.window.attach((Bundle) pair.first, (LauncherOverlayCallback) pair.second);
                    this.stub.notifyOverlayStatus(1);
                }
                return true;
            case 2: // WHAT_SET_ACTIVITY_STATE
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow lifecycleOverlayWindow = this.window;
                int activityState = message.arg1;
                lifecycleOverlayWindow.updateLifecycleState(activityState);
                return true;
            case 3: // WHAT_WINDOW_DETACHED
                if (this.window == null) {
                    return true;
                }
                this.window.detach();
                this.window = null;
                // A nonzero arg1 comes from the launcher's detach flag or from the stub swapping
                // handlers, and it skips the status report.
                if (message.arg1 != 0) {
                    return true;
                }
                this.stub.notifyOverlayStatus(0);
                return true;
            case 4: // WHAT_START_SCROLL
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow = this.window;
                // The message time becomes the event time, so the synthetic events keep the
                // queue's timing.
                long when = message.getWhen();
                searchOverlayWindow.started = true;
                Log.d("LauncherOverlay.SlidingWindow", "startScroll:" + when);
                searchOverlayWindow.scrolling = true;
                // The first event is back-dated 30 ms and placed at (0,0), followed by a code 2
                // event at the message time. For when = 5000 that gives 4970 and 5000, both at the
                // origin. Later update and end messages continue from touchDownX and touchDownY.
                searchOverlayWindow.touchDownTime = when - 30;
                searchOverlayWindow.touchDownX = 0;
                searchOverlayWindow.touchDownY = 0;
                searchOverlayWindow.dispatchSyntheticTouch(0, searchOverlayWindow.touchDownTime, searchOverlayWindow.touchDownX, searchOverlayWindow.touchDownY);
                searchOverlayWindow.dispatchSyntheticTouch(2, when, searchOverlayWindow.touchDownX, searchOverlayWindow.touchDownY);
                // If the window has not been created yet, the first scroll also runs the start
                // steps: onNewIntent(null) on the lifecycle delegate, fragment start, ON_START,
                // publishing its DelegateLauncher to OverlayManager, and then onWindowStart.
                if (!searchOverlayWindow.created) {
                    Log.d("LifecycleOverlayWindow", "Window --> onNewIntent");
                    app.lifecycle.LifecycleDelegate callbackBridge = searchOverlayWindow.lifecycleDelegate;
                    if (callbackBridge != null) {
                        callbackBridge.onNewIntent(null);
                    }
                    Log.d("LifecycleOverlayWindow", "Window --> onStart");
                    // same steps as dispatching the fragments' start
                    // The saved and stopped flags must be cleared before dispatchStateChange(5),
                    // and the fragments move before the lifecycle registry gets ON_START.
                    searchOverlayWindow.getM_controller().dispatchStart();
                    searchOverlayWindow.lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
                    DelegateLauncher delegateLauncher = searchOverlayWindow.callbackBridge;
                    if (delegateLauncher != null) {
                        OverlayManager.getInstance().delegateLauncher = delegateLauncher;
                    }
                    searchOverlayWindow.onWindowStart();
                }
                Log.d("GlobalSearchOverlayWindow", "startScroll");
                return true;
            case 5: // WHAT_UPDATE_SCROLL
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow2 = this.window;
                float progress = ((Float) message.obj).floatValue();
                long when2 = message.getWhen();
                // Applies only while a scroll started by what 4 is active; progress arriving
                // before a start or after an end is only logged.
                if (searchOverlayWindow2.scrolling) {
                    // Progress scales shiftRange and is negated onto one axis chosen from
                    // stateFlags. With shiftRange 1080 and progress 0.25, the offset is -270 on x
                    // for a horizontal gravity; otherwise it goes on y and x is 0. The cast
                    // truncates before the negation.
                    if (Gravity.isHorizontal(searchOverlayWindow2.stateFlags)) {
                        searchOverlayWindow2.touchDownX = -((int) (searchOverlayWindow2.shiftController.shiftRange * progress));
                        searchOverlayWindow2.touchDownY = 0;
                    } else {
                        searchOverlayWindow2.touchDownX = 0;
                        searchOverlayWindow2.touchDownY = -((int) (searchOverlayWindow2.shiftController.shiftRange * progress));
                    }
                    searchOverlayWindow2.dispatchSyntheticTouch(2, when2, searchOverlayWindow2.touchDownX, searchOverlayWindow2.touchDownY);
                }
                Log.d("GlobalSearchOverlayWindow", "updateScroll progress:" + progress);
                return true;
            case 6: // WHAT_END_SCROLL
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow3 = this.window;
                long when3 = message.getWhen();
                Log.d("LauncherOverlay.SlidingWindow", "endScroll:" + when3);
                // The final event uses code 1 at the last position an update reported, and
                // scrolling is cleared whether or not a scroll was active.
                if (searchOverlayWindow3.scrolling) {
                    searchOverlayWindow3.dispatchSyntheticTouch(1, when3, searchOverlayWindow3.touchDownX, searchOverlayWindow3.touchDownY);
                }
                searchOverlayWindow3.scrolling = false;
                Log.d("GlobalSearchOverlayWindow", "endScroll");
                return true;
            case 7: // WHAT_SHOW_OVERLAY
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow4 = this.window;
                boolean show = message.arg1 == 1;
                int animType = message.arg2;
                if (show) {
                    MathUtils.logValue(animType, "showOverlay:", "GlobalSearchOverlayWindow");
                    // With animType 1 on a window not yet shown, the shift animator is reset first
                    // and the overlay is shown with type 0. Any other type, or a window already
                    // shown, goes straight to showOverlay with the given type.
                    if (searchOverlayWindow4.isShowing(OverlayState.SHOWN) || animType != 1) {
                        searchOverlayWindow4.showOverlay(animType);
                    } else {
                        if (searchOverlayWindow4.shiftAnimator != null) {
                            searchOverlayWindow4.shiftAnimator.initAnimation();
                            searchOverlayWindow4.shiftAnimator.releaseTouchEnter();
                        }
                        searchOverlayWindow4.showOverlay(0);
                    }
                    // Set on every show request, including requests for a window that is already
                    // shown.
                    OverlayManager.getInstance().overlayShown = true;
                } else {
                    searchOverlayWindow4.hideOverlay(animType);
                }
                return true;
            case 8: // WHAT_NEW_INTENT
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow lifecycleOverlayWindow2 = this.window;
                Intent enterIntent = (Intent) message.obj;
                Log.d("GlobalSearchOverlayWindow", "onNewIntent");
                // The intent itself is not read. With launchCount 0 or below, the hide type is bit
                // 0 of windowState (windowState 3 gives 1 and 2 gives 0); otherwise the overlay
                // hides with type 0.
                if (DelegateActivity.launchCount <= 0) {
                    int ret = (lifecycleOverlayWindow2.windowState & 1) != 0 ? 1 : 0;
                    lifecycleOverlayWindow2.hideOverlay(ret);
                } else {
                    lifecycleOverlayWindow2.hideOverlay(0);
                }
                return true;
            case 9: // WHAT_SET_SCALE
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow5 = this.window;
                float scale = ((Float) message.obj).floatValue();
                // Scale goes to the decor view on both axes; with no decor view the value is
                // dropped.
                if (searchOverlayWindow5.decorView != null) {
                    searchOverlayWindow5.decorView.setScaleX(scale);
                    searchOverlayWindow5.decorView.setScaleY(scale);
                }
                return true;
            case 10: // WHAT_SET_ALPHA
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow6 = this.window;
                float alpha = ((Float) message.obj).floatValue();
                if (searchOverlayWindow6.decorView != null) {
                    searchOverlayWindow6.decorView.setAlpha(alpha);
                }
                return true;
            case 11: // WHAT_SET_ALPHA_AND_SCALE
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow7 = this.window;
                Pair alphaScalePair = (Pair) message.obj;
                // The order matches the stub: alpha first, then scale.
                float alphaValue2 = ((Float) alphaScalePair.first).floatValue();
                float scale2 = ((Float) alphaScalePair.second).floatValue();
                if (searchOverlayWindow7.decorView != null) {
                    searchOverlayWindow7.decorView.setAlpha(alphaValue2);
                }
                if (searchOverlayWindow7.decorView != null) {
                    searchOverlayWindow7.decorView.setScaleX(scale2);
                    searchOverlayWindow7.decorView.setScaleY(scale2);
                }
                return true;
            case 12: // WHAT_CONFIGURATION_CHANGED
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow8 = this.window;
                Configuration config3 = (Configuration) message.obj;
                searchOverlayWindow8.applyConfiguration(config3);
                return true;
            case 13: // WHAT_MULTIWINDOW_MODE_CHANGED
                if (this.window == null) {
                    return true;
                }
                SearchOverlayWindow searchOverlayWindow9 = this.window;
                Pair multiWindowPair = (Pair) message.obj;
                // Only the Configuration half is applied; the multi-window flag is not read here.
                searchOverlayWindow9.applyConfiguration((Configuration) multiWindowPair.second);
                return true;
            // Unknown codes are still reported as handled.
            default:
                return true;
        }
    }

    @Override
    public void onCall() {

    }

    @Override
    public void onCallAsync() {

    }

    @Override
    public void dumpState(PrintWriter printWriter) {
        if (this.window != null) {
            printWriter.println("     begin dump window");
            SearchOverlayWindow searchOverlayWindow = this.window;
            printWriter.println("      mWindow: " + searchOverlayWindow.getWindow().getAttributes());
            OverlayController paneController = searchOverlayWindow.shiftController;
            if (paneController != null) {
                printWriter.println("      ShiftRange: " + paneController.shiftRange);
            } else {
                printWriter.println("      PaneController null");
            }
            SearchOverlayContainer slidingPanelLayout = searchOverlayWindow.rootLayout;
            if (slidingPanelLayout != null) {
                printWriter.println("      SlidingPanelLayout measureWidth: " + slidingPanelLayout.getMeasuredWidth());
                printWriter.println("      SlidingPanelLayout measureHeight: " + slidingPanelLayout.getMeasuredHeight());
                printWriter.println("      SlidingPanelLayout width: " + slidingPanelLayout.getWidth());
                printWriter.println("      SlidingPanelLayout height: " + slidingPanelLayout.getHeight());
                if (slidingPanelLayout.content != null) {
                    printWriter.println("      ContentView measureWidth: " + slidingPanelLayout.content.getMeasuredWidth());
                    printWriter.println("      ContentView measureHeight: " + slidingPanelLayout.content.getMeasuredHeight());
                    printWriter.println("      ContentView width: " + slidingPanelLayout.content.getWidth());
                    printWriter.println("      ContentView height: " + slidingPanelLayout.content.getHeight());
                }
            } else {
                printWriter.println("      PaneLayout null");
            }
            printWriter.println("     end dump window");
        } else {
            printWriter.println("     window is null");
        }
    }
}
