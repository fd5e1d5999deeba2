package app.delegate;

import miuix.preference.BaseCheckBoxPreference;

public interface PreferenceCheckListener {

    /**
     * Gets the preference and its new checked state as a boxed Boolean.
     */
    public boolean onCheckChanged(BaseCheckBoxPreference preference, Boolean newValue);

    public void onClick(BaseCheckBoxPreference preference);
}
