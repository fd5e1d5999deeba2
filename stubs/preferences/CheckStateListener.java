// Stand-in for miuix's checkable preference listener (the miuix UI library, which no registry serves).
package preferences;

import miuix.preference.BaseCheckBoxPreference;

public interface CheckStateListener {
    boolean onCheckChanged(BaseCheckBoxPreference preference, Boolean newValue);

    void onClick(BaseCheckBoxPreference preference);
}
