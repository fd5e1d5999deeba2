/*
 * Serves three callback interfaces with one object, where target and typeIndex mean different
 * things in each role. As an AsyncTransform it treats target as a CaptureProcessor and its input
 * as a capture result. As an AccessibilityCommand it moves a SideSheetBehavior to the state
 * typeIndex. As a ListenerSet event it calls one of two SimpleBasePlayer helpers, chosen by
 * eventType. The constructor takes typeIndex first and eventType second.
 */
package ui.events;

import app.imagesearch.DeferredTask;

import config.AppConfig;

import view.ViewCompatHolder;

import strings.FileNamesKt;

import futures.AsyncTransform;

import app.ui.explaylist.AccessibilityCommand;

import camera.capture.CaptureProcessor;

import android.hardware.camera2.TotalCaptureResult;
import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.MediaItem;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.Player;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.SimpleBasePlayer;
import com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

public final class ActionDispatcher implements AsyncTransform, ListenerSet.Event, AccessibilityCommand {
    public final int eventType;
    public final Object target;
    public final int typeIndex;

    public ActionDispatcher(int i, int i10, Object obj) {
        this.eventType = i10;
        this.target = obj;
        this.typeIndex = i;
    }

    @Override // futures.AsyncTransform
    public final ListenableFuture apply(Object obj) {
        TotalCaptureResult totalCaptureResult = (TotalCaptureResult) obj;
        CaptureProcessor captureProcessor = (CaptureProcessor) this.target;
        // getClass throws NullPointerException if the session is null.
        captureProcessor.session.getClass();
        // Status becomes MATCHED only when the result matches the state in typeIndex; the result
        // goes to the pipeline either way.
        if (AppConfig.matchesState(totalCaptureResult, this.typeIndex)) {
            captureProcessor.status = CaptureProcessor.MATCHED;
        }
        return captureProcessor.pipeline.process(totalCaptureResult);
    }

    @Override // app.ui.explaylist.AccessibilityCommand
    public final boolean perform(View view) {
        SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) this.target;
        sideSheetBehavior.getClass();
        int intValue = this.typeIndex;
        // States 1 and 2 are rejected: 1 gives the message "STATE_DRAGGING should not be set
        // externally." and 2 gives the same message for SETTLING.
        if (intValue == 1 || intValue == 2) {
            throw new IllegalArgumentException(FileNamesKt.appendAll(new StringBuilder("STATE_"), intValue == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sideSheetBehavior.o;
        // With no view reference, or one whose view is gone, the state is passed straight to r.
        if (reference == null || reference.get() == null) {
            sideSheetBehavior.r(intValue);
        } else {
            View view2 = (View) sideSheetBehavior.o.get();
            DeferredTask deferredTask = new DeferredTask(intValue, 4, sideSheetBehavior);
            ViewParent parent = view2.getParent();
            // The task is posted only when the parent has a layout pending and the view is
            // attached; in every other case it runs at once, and the method returns true.
            if (parent != null && parent.isLayoutRequested()) {
                WeakHashMap weakHashMap = ViewCompatHolder.viewRegistry;
                if (view2.isAttachedToWindow()) {
                    view2.post(deferredTask);
                    return true;
                }
            }
            deferredTask.run();
        }
        return true;
    }

    @Override // com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.common.util.ListenerSet.Event
    public final void invoke(Object obj) {
        // eventType 1 treats target as a State and calls T; any other value treats target as a
        // MediaItem and calls B.
        switch (this.eventType) {
            case 1:
                SimpleBasePlayer.State state = (SimpleBasePlayer.State) this.target;
                int stateIndex = this.typeIndex;
                Player.Listener stateListener = (Player.Listener) obj;
                SimpleBasePlayer.T(state, stateIndex, stateListener);
                return;
            default:
                int itemIndex = this.typeIndex;
                Player.Listener listener = (Player.Listener) obj;
                SimpleBasePlayer.B((MediaItem) this.target, itemIndex, listener);
                return;
        }
    }
}
