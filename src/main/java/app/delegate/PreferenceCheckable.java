/*
 * Adapts a choice preference to Android's Checkable interface. type 0 forwards isChecked and
 * setChecked to preference as a MultiChoicePreference; any other type forwards them as a
 * SingleChoicePreference. preference must be assigned before use and must match the type, or the
 * cast throws.
 */
package app.delegate;

import android.widget.Checkable;

import miuix.preference.BaseCheckBoxPreference;
import miuix.preference.MultiChoicePreference;
import miuix.preference.SingleChoicePreference;

public final class PreferenceCheckable implements Checkable {
    public BaseCheckBoxPreference altPreference;
    public BaseCheckBoxPreference preference;
    public final int type;

    public PreferenceCheckable(int type) {
        this.type = type;
    }

    @Override // android.widget.Checkable
    public final boolean isChecked() {
        switch (this.type) {
            case 0:
                return ((MultiChoicePreference) this.preference).isChecked();
            default:
                return ((SingleChoicePreference) this.preference).isChecked();
        }
    }

    @Override // android.widget.Checkable
    public final void setChecked(boolean checked) {
        switch (this.type) {
            case 0:
                ((MultiChoicePreference) this.preference).setChecked(checked);
                return;
            default:
                ((SingleChoicePreference) this.preference).setChecked(checked);
                return;
        }
    }

    @Override // android.widget.Checkable
    public final void toggle() {
        // Reads the current state and writes its negation through setChecked, so toggling takes
        // the same per-type path.
        switch (this.type) {
            case 0:
                setChecked(!((MultiChoicePreference) this.preference).isChecked());
                return;
            default:
                setChecked(!((SingleChoicePreference) this.preference).isChecked());
                return;
        }
    }
}
