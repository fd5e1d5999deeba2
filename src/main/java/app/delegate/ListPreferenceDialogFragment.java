/*
 * Choice-preference dialog fragment that builds its dialog through a MixedUiHelper instead of the
 * base builder path.
 */
package app.delegate;

import android.app.Dialog;
import android.os.Bundle;

import app.hermes.CallbackTask;
import io.sentry.MixedUiHelper;
import preference.BaseChoicePreferenceDialogFragment;

public class ListPreferenceDialogFragment extends BaseChoicePreferenceDialogFragment {

    public final MixedUiHelper helper;

    public ListPreferenceDialogFragment() {
        TaggedDelegate taggedDelegate = new TaggedDelegate(this, 1);
        helper = new MixedUiHelper(
                15,
                taggedDelegate,
                this,
                false
        );
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // The dialog is whatever helper.h() returns.
        return helper.h();
    }

    @Override
    public final void onPrepareDialogBuilder(CallbackTask builder) {
        // Any direct call fails. Builder setup has to come through applyBuilder, whose super call
        // reaches the base implementation with the miuix builder wrapped in ContactHashes.
        throw new UnsupportedOperationException("using miuix builder instead");
    }

    public final void applyBuilder(miuix.appcompat.app.AlertDialogBuilder builder) {
        super.onPrepareDialogBuilder(new ContactHashes(getContext(), builder));
    }
}
