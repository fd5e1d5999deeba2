/*
 * One listener class serves three callers, chosen by kind. Kind 0 watches a ProgressAnimatorSet's
 * progress animator: on start it clears the cancelled flag, and on an uncancelled end it fires end
 * callbacks through the whole driven set and then runs the set's finish task. Kind 1 runs and
 * empties a PendingActions list when its animation ends. Kind 2 targets an OverlayController: on
 * start it recomputes the shift range if it no longer matches the pane, reports the progress to
 * the launcher callback and prepares the window; on end it calls onScrollEnd.
 */
package app.overlay;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import app.bridge.CallbackBridge;
import launcher.callback.LauncherOverlayCallback;
import launcher.callback.LauncherOverlayCallbackStub;
import app.dispatch5.PendingActions;
import app.overlay.OverlayManager;
import app.search.SsmlImportTask;
import com.mi.appfinder.ui.globalsearch.SearchContainerView;
import com.mi.appfinder.ui.globalsearch.overlay.SearchOverlayWindow;

import java.util.ArrayList;
import java.util.List;

public final class EndActionListener extends OnEndUnlessCancelledListener {
    public final Object target;
    /**
     * Selects the behaviour and how target is cast: ProgressAnimatorSet for 0, PendingActions for
     * 1, OverlayController otherwise, so a mismatched pair throws ClassCastException at the first
     * callback.
     */
    public final int kind;

    public EndActionListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    public void runOnEnd() {
        switch (this.kind) {
            case 0:
                ProgressAnimatorSet progressAnimatorSet = (ProgressAnimatorSet) this.target;
                // The driven set is seeked rather than played, so endAll hands its listeners the
                // end callback explicitly, and this happens before the finish task runs.
                endAll(progressAnimatorSet.animatorSet);
                SsmlImportTask ssmlImportTask = progressAnimatorSet.onFinished;
                if (ssmlImportTask != null) {
                    ssmlImportTask.run();
                    return;
                }
                break;
            case 1:
                PendingActions pendingActions = (PendingActions) this.target;
                ArrayList arrayList = (ArrayList) pendingActions.actions;
                for (Runnable runnable : (ArrayList<Runnable>) arrayList) {
                    runnable.run();
                }
                // The list is cleared after running so each queued action fires once; a second end
                // finds it empty.
                arrayList.clear();
                return;
            default:
                ((OverlayController) this.target).onScrollEnd();
                return;
        }
    }

    /**
     * Calls onAnimationEnd on every listener of the animator, then recurses into an AnimatorSet's
     * children, parent before children. A null listener or child list counts as empty, and no
     * animator is actually stopped.
     */
    public static void endAll(Animator a2) {
        for (Animator.AnimatorListener listener : (List<Animator.AnimatorListener>) ProgressAnimatorSet.nullToEmpty(a2.getListeners())) {
            listener.onAnimationEnd(a2);
        }
        if ((a2 instanceof AnimatorSet)) {
            for (Animator a3 : (List<Animator>) ProgressAnimatorSet.nullToEmpty(((AnimatorSet) a2).getChildAnimations())) {
                endAll(a3);
            }
        }
    }

    public void onAnimationStart(Animator animator) {
        switch (this.kind) {
            case 0:
                // Reset on each start so a cancel from an earlier run does not suppress this run's
                // end.
                this.cancelled = false;
                return;
            case 2:
                OverlayController overlayController = (OverlayController) this.target;
                SearchOverlayWindow searchOverlayWindow = overlayController.window;
                if (Gravity.isHorizontal(searchOverlayWindow.stateFlags)) {
                    // The absolute shift range must equal the pane's width on a horizontal
                    // gravity, or its height otherwise; any mismatch is recomputed before the pane
                    // moves.
                    if (Math.abs(overlayController.shiftRange) != overlayController.contentLayout.getWidth()) {
                        Log.d("LauncherOverlay.Controller", "mShiftRange not match pane width");
                        overlayController.calculateShiftRange();
                    }
                } else if (Math.abs(overlayController.shiftRange) != overlayController.contentLayout.getHeight()) {
                    Log.d("LauncherOverlay.Controller", "mShiftRange not match pane height");
                    overlayController.calculateShiftRange();
                }
                // Overlapping rendering stays off while the pane moves.
                overlayController.contentLayout.setVisibility(View.VISIBLE);
                overlayController.contentLayout.forceHasOverlappingRendering(false);
                float f = overlayController.progress;
                LauncherOverlayCallback overlayCallback = searchOverlayWindow.attachCallback;
                if (overlayCallback != null) {
                    try {
                        IBinder remote = overlayCallback.asBinder();
                        Parcel parcel = Parcel.obtain();
                        try {
                            parcel.writeInterfaceToken("com.miui.launcher.overlay.ILauncherOverlayCallback");
                            parcel.writeFloat(f);
                            // one-way call reporting the scroll progress to the launcher
                            if (!remote.transact(2, parcel, null, 1)) {
                                int defaultImplFlag = LauncherOverlayCallbackStub.defaultImplFlag;
                            }
                        } finally {
                            parcel.recycle();
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                OverlayManager instance = OverlayManager.getInstance();
                instance.stateCode = 1;
                CallbackBridge callbackBridge = searchOverlayWindow.shiftAnimator;
                // The shift animation is initialised only when one exists and the window is
                // visible.
                if (callbackBridge != null && searchOverlayWindow.visible) {
                    callbackBridge.initAnimation();
                }
                SearchContainerView searchContainerView = searchOverlayWindow.searchContainer;
                if (searchContainerView != null) {
                    searchContainerView.getSearchBarController().searchBar.getInput().clearFocus();
                }
                Log.d("GlobalSearchOverlayWindow", "onScrollStart progress:" + f);
                return;
            default:
                super.onAnimationStart(animator);
                return;
        }
    }
}
