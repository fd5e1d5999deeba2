/*
 * Animation listener whose mode picks its behavior. Mode 0 suppresses a popup content's layout and
 * gives a view a hardware layer while the animation runs, then undoes both. Mode 1 runs a
 * DispatchTask on completion and then detaches itself from the popup's config. Mode 2, set by the
 * ImeAnimState constructor, shifts a view vertically to follow the keyboard on every update. Any
 * callback a mode does not handle falls through to the base TransitionListener.
 */
package app.popup;

import android.graphics.Insets;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;

import java.lang.ref.WeakReference;
import java.util.Collection;

import app.dialog.ImeAnimState;
import app.dispatch4.DispatchTask;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public final class TransitionHandler extends TransitionListener {
    /**
     * Set to 2 only by the ImeAnimState constructor; the other constructor takes any value.
     */
    public final int mode;
    /**
     * A View for mode 0, a DispatchTask for mode 1, and a WeakReference to a View for mode 2.
     */
    public final Object view;
    public final Object holder;

    public TransitionHandler(PopupAnimState popupAnimState, Object obj, int i) {
        this.mode = i;
        this.holder = popupAnimState;
        this.view = obj;
    }

    public TransitionHandler(ImeAnimState imeAnimState, View view) {
        this.mode = 2;
        this.holder = imeAnimState;
        // Held weakly so this listener does not keep the view alive; onUpdate skips frames once
        // the view is gone.
        this.view = new WeakReference(view);
    }

    @Override // miuix.animation.listener.TransitionListener
    public final void onBegin(Object obj) {
        switch (this.mode) {
            case 0:
                // Content layout is suppressed and the target gets a hardware layer (type 2) for
                // the animation's duration.
                View view = ((PopupAnimState) this.holder).contentView;
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).suppressLayout(true);
                }
                ((View) this.view).setLayerType(2, null);
                break;
            default:
                super.onBegin(obj);
                break;
        }
    }

    @Override // miuix.animation.listener.TransitionListener
    public final void onCancel(Object obj) {
        switch (this.mode) {
            case 0:
                // Cancel undoes onBegin like completion does: layout resumes, the layer is dropped
                // (type 0) and animating is cleared.
                View content = ((PopupAnimState) this.holder).contentView;
                if (content instanceof ViewGroup) {
                    ((ViewGroup) content).suppressLayout(false);
                }
                ((View) this.view).setLayerType(0, null);
                ((PopupAnimState) this.holder).animating = false;
                break;
            default:
                super.onCancel(obj);
                break;
        }
    }

    @Override // miuix.animation.listener.TransitionListener
    public final void onComplete(Object obj) {
        final Object target = this.view;
        final Object state = this.holder;
        switch (this.mode) {
            case 0:
                PopupAnimState popupAnimState = (PopupAnimState) state;
                View view = popupAnimState.contentView;
                if (view instanceof ViewGroup) {
                    ((ViewGroup) view).suppressLayout(false);
                }
                ((View) target).setLayerType(0, null);
                // Cleared here and in onCancel, so either ending resets the flag.
                popupAnimState.animating = false;
                break;
            case 1:
                ((DispatchTask) target).run();
                ((PopupAnimState) state).config.removeListeners(this);
                break;
            default:
                super.onComplete(obj);
                break;
        }
    }

    @Override // miuix.animation.listener.TransitionListener
    public final void onUpdate(Object obj, Collection collection) {
        final Object target = this.view;
        final Object state = this.holder;
        switch (this.mode) {
            case 2:
                // Skips frames once the referenced view has been collected.
                View view = (View) ((WeakReference) target).get();
                if (view != null) {
                    WindowInsets rootWindowInsets = view.getRootWindowInsets();
                    ImeAnimState imeAnimState = (ImeAnimState) state;
                    // Without insets, imeHeight keeps its previous value.
                    if (rootWindowInsets != null) {
                        boolean isImeVisible = rootWindowInsets.isVisible(WindowInsets.Type.ime());
                        Insets insets = rootWindowInsets.getInsets(WindowInsets.Type.ime());
                        Insets insets2 = rootWindowInsets.getInsets(WindowInsets.Type.navigationBars());
                        // Keyboard height is the IME bottom inset minus the navigation bar inset;
                        // 900 and 120 give 780. A hidden keyboard or ignoreIme forces 0.
                        if (isImeVisible && !imeAnimState.ignoreIme) {
                            imeAnimState.imeHeight = insets.bottom - insets2.bottom;
                        } else {
                            imeAnimState.imeHeight = 0;
                        }
                        if (imeAnimState.debugEnabled) {
                            Log.d("PhoneDialogAnim", "onAnimationEnd: isImeVisible = " + isImeVisible + ", mImeHeight = " + imeAnimState.imeHeight);
                            Log.d("PhoneDialogAnim", "onAnimationEnd: imeInsets = " + insets);
                            Log.d("PhoneDialogAnim", "onAnimationEnd: navigationBarInsets = " + insets2);
                        }
                    }
                    // Updates without the translation value leave the view's translation
                    // unchanged.
                    UpdateInfo translationInfo = UpdateInfo.findBy(collection, ImeAnimState.translationProperty);
                    if (translationInfo != null) {
                        // Shifts the animated value up by the keyboard height; 50 with imeHeight
                        // 780 gives -730.
                        view.setTranslationY(translationInfo.getFloatValue() - ((float) imeAnimState.imeHeight));
                    }
                }
                break;
            default:
                super.onUpdate(obj, collection);
                break;
        }
    }
}
