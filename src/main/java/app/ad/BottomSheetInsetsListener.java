/*
 * Serves as the callback for two unrelated hosts, and which role it plays is set by the
 * constructor used. The fields target and view hold either a cioccoiococ and a Runnable, or a
 * BottomSheetBehavior and a View. Each callback casts them back to the types of its own role. In
 * the insets role, applyWindowInsets reads flags from the behavior and rewrites the view's padding
 * and margins from the insets plus the base padding passed in. It returns the insets object as
 * received.
 */
package app.ad;

import android.view.View;
import android.view.ViewGroup;

import app.graphics.Insets2;
import app.insets.InsetsController;
import app.insets.WindowInsetsCompat;
import app.rewarded.impl.ContactHashes;
import app.sheet.ShowCallbackTask;
import app.view.AdCache;
import app.view.BeanTaskCallable;
import app.view.RemoteServerConfigFetcher;

import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.player.cioccoiococ;
import com.zeus.gmc.sdk.mobileads.columbus.internal.cccoo22o2.c2oicci2;

import miuix.bottomsheet.BottomSheetBehavior;

public final class BottomSheetInsetsListener implements BeanTaskCallable, c2oicci2.c2oc2o {
    /**
     * Holds the cioccoiococ in the player role or the BottomSheetBehavior in the insets role; each
     * callback casts it to its own expected type.
     */
    public final Object target;
    public final boolean flag;
    /**
     * Holds a Runnable in the player role or the sheet View in the insets role.
     */
    public final Object view;

    public BottomSheetInsetsListener(cioccoiococ player, boolean flag, Runnable runnable) {
        this.target = player;
        this.flag = flag;
        this.view = runnable;
    }

    public BottomSheetInsetsListener(BottomSheetBehavior bottomSheetBehavior, View view, boolean flag) {
        this.target = bottomSheetBehavior;
        this.view = view;
        this.flag = flag;
    }

    @Override
    public void coo2iico(View view, int i, ViewGroup viewGroup) {
        // Passes the stored player, flag and Runnable, together with the callback arguments,
        // straight on to cioccoiococ.a.
        cioccoiococ.a((cioccoiococ) this.target, this.flag, (Runnable) this.view, view, i, viewGroup);
    }

    @Override
    public WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat, RemoteServerConfigFetcher remoteServerConfigFetcher) {
        BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) this.target;
        int mode = bottomSheetBehavior.b0;
        View view2 = (View) this.view;
        boolean applyBottomInset = bottomSheetBehavior.n;
        InsetsController insetsController = windowInsetsCompat.controller;
        int extraBottom = 0;
        // When b0 is 1, only the bottom padding can grow. Otherwise the code adjusts left, right
        // and bottom padding and the margins, and reposts the top-inset task.
        if (mode == 1) {
            if (applyBottomInset) {
                int bottomInset = insetsController.getInsets(8).bottom;
                if (bottomInset > 0) {
                    int windowHeight = ContactHashes.getWindowInfo(view2.getContext(), null).windowSize.y;
                    // Example: with a bottom inset of 100, window height 2000, view height 1500
                    // and M 450, the extra padding is 100 - (2000 - 1950) = 50. If the view ends
                    // 100 or more above the window bottom, max clamps the result to 0.
                    int offset = bottomSheetBehavior.M;
                    // Only pad by the part of the inset that overlaps the sheet
                    extraBottom = Math.max(0, bottomInset - (windowHeight - (view.getHeight() + offset)));
                }
            }
            // Padding is rebuilt from the passed-in start, top, end and bottom values every time,
            // so repeated inset callbacks do not stack up.
            view.setPaddingRelative(remoteServerConfigFetcher.start, remoteServerConfigFetcher.top, remoteServerConfigFetcher.end, remoteServerConfigFetcher.bottom + extraBottom);
        } else {
            Insets2 insets = insetsController.getInsets(647);
            Insets2 extraInsets = insetsController.getInsets(32);
            // Stores the top inset into t, and the task is reposted only when t differs from u.
            // The task is created lazily and reused, and removing pending callbacks first leaves a
            // single queued run that carries the latest value.
            if ((bottomSheetBehavior.t = insets.top) != bottomSheetBehavior.u) {
                if (bottomSheetBehavior.w0 == null) {
                    bottomSheetBehavior.w0 = new ShowCallbackTask(view2);
                }
                view.removeCallbacks(bottomSheetBehavior.w0);
                ShowCallbackTask showCallbackTask = bottomSheetBehavior.w0;
                showCallbackTask.topInset = bottomSheetBehavior.t;
                view.post(showCallbackTask);
            }
            // In RTL layouts start and end swap sides, so the left padding uses end and the right
            // padding uses start.
            boolean isRtl = AdCache.isLayoutRtl(view);
            int paddingBottom = view.getPaddingBottom();
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            if (applyBottomInset) {
                paddingBottom = (bottomSheetBehavior.s = windowInsetsCompat.getBottomInset()) + remoteServerConfigFetcher.bottom;
            }
            int leftInset = insets.left;
            if (bottomSheetBehavior.o) {
                paddingLeft = (isRtl ? remoteServerConfigFetcher.end : remoteServerConfigFetcher.start) + leftInset;
            }
            int rightInset = insets.right;
            if (bottomSheetBehavior.p) {
                paddingRight = (isRtl ? remoteServerConfigFetcher.start : remoteServerConfigFetcher.end) + rightInset;
            }
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            boolean layoutChanged = false;
            // Margins are written only when they differ, and setLayoutParams runs once afterwards
            // only if something changed.
            if (bottomSheetBehavior.q && marginLayoutParams.leftMargin != leftInset) {
                marginLayoutParams.leftMargin = leftInset;
                layoutChanged = true;
            }
            if (bottomSheetBehavior.r && marginLayoutParams.rightMargin != rightInset) {
                marginLayoutParams.rightMargin = rightInset;
                layoutChanged = true;
            }
            if (layoutChanged) {
                view.setLayoutParams(marginLayoutParams);
            }
            view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, paddingBottom);
            // When the constructor flag is set, l takes the bottom of the type-32 insets. J runs
            // whenever the bottom padding or l may have changed.
            boolean flag = this.flag;
            if (flag) {
                bottomSheetBehavior.l = extraInsets.bottom;
            }
            if (applyBottomInset || flag) {
                bottomSheetBehavior.J();
            }
        }
        return windowInsetsCompat;
    }
}
