/*
 * Supplies one configuration value picked by the integer fixed at construction, and produces
 * summary text for an edit-text preference. Case 0 of getValue yields an Integer and every other
 * case a Boolean, so callers must know which type their type number returns. getSummary falls back
 * to a fixed string resource when the preference's text is empty.
 */
package app.flags;

import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import prefs.SummarySource;

import com.google.android.gms.internal.measurement.B3_2;
import com.google.android.gms.internal.measurement.D3_2;
import com.google.android.gms.internal.measurement.O3_2;
import com.google.android.gms.internal.measurement.Q3_2;
import com.google.android.gms.internal.measurement.R2_2;
import com.google.android.gms.internal.measurement.T2_2;
import com.google.android.gms.internal.measurement.Z3_2;
import com.google.android.gms.internal.measurement.b4_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.f3_2;

public final class EditTextSummaryProvider implements CardCache, SummarySource {
    public static EditTextSummaryProvider instance;
    public final int type;

    public EditTextSummaryProvider(int i) {
        type = i;
    }

    @Override
    public Object getValue() {
        switch (type) {
            case 0:
                R2_2.h.get();

                Object val = T2_2.a.a();

                // Narrowing keeps only the low 32 bits: 7L gives 7, while 4294967297L (2^32 + 1)
                // gives 1.
                return (int) ((Long) val).longValue();

            case 1:
                Z3_2.h.get();
                
                Object val2 = b4_2.a.a();

                return (Boolean) val2;

            case 2:
                O3_2.h.get();
                
                Object val3 = Q3_2.e.a();

                return (Boolean) val3;

            case 3:
                d3_2.h.get();
                
                Object val4 = f3_2.c.a();

                return (Boolean) val4;

            default:
                B3_2.h.get();
                
                Object val5 = D3_2.a.a();

                return (Boolean) val5;
        }
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        // Only an EditTextPreference is accepted; any other Preference type throws
        // ClassCastException.
        EditTextPreference editTextPreference = (EditTextPreference) preference;
        // TextUtils.isEmpty treats null and zero-length text alike, so both get the fallback
        // string.
        if (TextUtils.isEmpty(editTextPreference.k1)) {
            return editTextPreference.g.getString(2131952490);
        }
        return editTextPreference.k1;
    }

}
