/*
 * Forwards every focus change on the watched view to the controller's setSearchFocused, passing
 * true on gaining focus and false on losing it.
 */
package com.mi.ai.search.business.answers;

import android.view.View;

public final class FocusListener implements View.OnFocusChangeListener {

    public final AlteFenInputController owner;

    public FocusListener(AlteFenInputController alteFenInputController) {
        this.owner = alteFenInputController;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        AlteFenInputController alteFenInputController = this.owner;
        alteFenInputController.setSearchFocused(z);
    }
}
