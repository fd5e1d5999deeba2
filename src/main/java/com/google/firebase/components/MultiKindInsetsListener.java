/*
 * Applies window insets in one of two ways, chosen by the index fixed at construction. Index 24
 * queues a DeferredTask built from the shared NlpManager's support scope on the CPU executor and
 * leaves the view alone; any other index pads the view's bottom. Both paths return the insets
 * unchanged.
 */
package com.google.firebase.components;

import android.view.View;

import app.capability.NlpManager;
import androidx.core.graphics.Insets;
import app.imagesearch.DeferredTask;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import logging.Logger;
import app.overlay.SearchUtils;
import app.thread2.ThreadPools;

public final class MultiKindInsetsListener implements OnApplyWindowInsetsListener {
    // Selects which of the bundled callbacks this instance runs.
    public final int g;

    public MultiKindInsetsListener(int index) {
        this.g = index;
    }

    public void g(String message) {
        if (SearchUtils.isLogcatEnabled()) {
            Logger.log("browser-encrypt", message);
        }
    }

    @Override // insets.DatabaseHolder
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
        switch (this.g) {
            case 24:
                NlpManager nlpManager = NlpManager.instance;
                int supportScope = nlpManager.getSupportScope();
                ThreadPools.cpuExecutor.execute(new DeferredTask(supportScope, 2, nlpManager));
                return windowInsetsCompat;
            default:
                WindowInsetsCompat insetsController = windowInsetsCompat;
                // In WindowInsetsCompat.Type, type 2 is the navigation bars and type 8 the
                // keyboard.
                Insets navigationInsets = insetsController.getInsets(2);
                int imeBottom = insetsController.getInsets(8).bottom;
                // A positive keyboard inset wins, otherwise the navigation inset is used: keyboard
                // 0 with navigation 48 pads 48. Left, top and right padding are reset to zero.
                view.setPadding(0, 0, 0, imeBottom <= 0 ? navigationInsets.bottom : imeBottom);
                return windowInsetsCompat;
        }
    }
}
