package app.delegate;

import android.content.Context;
import android.view.View;

import miuix.preference.BaseCheckBoxPreference;

public interface PreferenceCheckListener {

    /**
     * Gets the preference and its new checked state as a boxed Boolean.
     */
    public boolean onCheckChanged(BaseCheckBoxPreference preference, Boolean newValue);

    public void onClick(BaseCheckBoxPreference preference);

    /** The dialog's context, its content view and the binding of that view. */
    public Context getContext();

    public View onCreateContentView();

    public void onBindView(View view);
}
