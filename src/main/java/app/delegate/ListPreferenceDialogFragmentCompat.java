/*
 * List preference dialog fragment that hands dialog creation to a MixedUiHelper, refuses the base
 * builder path, and logs debug lines on create and on dialog creation.
 */
package app.delegate;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;

import app.hermes.CallbackTask;
import app.tagged.AdViewListener;
import io.sentry.MixedUiHelper;
import preference.BaseListPreferenceDialogFragment;

public class ListPreferenceDialogFragmentCompat extends BaseListPreferenceDialogFragment {

    public final MixedUiHelper helper;

    public ListPreferenceDialogFragmentCompat() {
        AdViewListener adViewListener = new AdViewListener(this, 24);
        helper = new MixedUiHelper(
                15,
                adViewListener,
                this,
                false
        );
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("ListPreferenceDialogFragmentCompat", "onCreate");
    }

    @Override
    public final Dialog onCreateDialog(Bundle bundle) {
        // The dialog comes from helper.h() as a miuix BaseAlertDialog; the log line runs only
        // after it has been built.
        miuix.appcompat.app.BaseAlertDialog dialog = helper.h();
        Log.d("ListPreferenceDialogFragmentCompat", "onCreateDialog");
        return dialog;
    }

    @Override
    public final void onPrepareDialogBuilder(CallbackTask builder) {
        // Direct calls always throw. applyBuilder instead passes the miuix builder, wrapped in
        // ContactHashes with this fragment's context, to the base implementation.
        throw new UnsupportedOperationException("using miuix builder instead");
    }

    public final void applyBuilder(miuix.appcompat.app.AlertDialogBuilder builder) {
        super.onPrepareDialogBuilder(new ContactHashes(getContext(), builder));
    }
}
