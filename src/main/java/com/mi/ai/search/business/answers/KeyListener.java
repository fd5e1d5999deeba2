/*
 * Back-key handler for either a web page activity or an answers bottom sheet, picked by kind.
 * Returning true consumes the key. Returning false lets the key reach the view's and activity's
 * own handling.
 */
package com.mi.ai.search.business.answers;

import android.view.KeyEvent;
import android.view.View;

import app.dispatch3.DispatchHolder;

/**
 * Key handling. Kind 0 targets AlteFenWebViewActivity, and any other kind targets
 * AnswersBottomSheet.
 */
public final class KeyListener implements View.OnKeyListener {

    public final int kind;
    public final Object target;

    public KeyListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        Object obj = this.target;
        switch (kind) {
            case 0:
                AlteFenWebViewActivity alteFenWebViewActivity = (AlteFenWebViewActivity) obj;
                int i2 = AlteFenWebViewActivity.MIXED_CONTENT_ALLOW;
                alteFenWebViewActivity.getClass();
                // Back on key down walks back through web history. With no history it
                // returns false, so the activity handles back.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_BACK && alteFenWebViewActivity.webView.canGoBack()) {
                    alteFenWebViewActivity.webView.goBack();
                    return true;
                }
                return false;
            default:
                // The sheet branch reacts only to the back key's ACTION_UP, while the web branch
                // acts on ACTION_DOWN.
                if (i != KeyEvent.KEYCODE_BACK || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                    return false;
                }
                // The sheet hidden is the target stored in the backKeyListener holder, read from
                // this listener's target. A null holder leaves the key unconsumed.
                DispatchHolder dispatchHolder = ((AnswersBottomSheet) obj).backKeyListener;
                if (dispatchHolder != null) {
                    AnswersBottomSheet answersBottomSheet = (AnswersBottomSheet) dispatchHolder.target;
                    // Only a shown sheet consumes back; a hidden one lets the key pass on.
                    if (answersBottomSheet.shown) {
                        answersBottomSheet.hide();
                        return true;
                    }
                    return false;
                }
                return false;
        }
    }
}
