/*
 * Supplies one of five Boolean configuration values picked by the integer fixed at construction,
 * and builds summary text for a list preference. getSummary shows the value returned by I(), or a
 * fixed string resource when that is empty. toString gives a constant version-like string only for
 * type 7, which getValue treats as its default case.
 */
package app.flags;

import android.text.TextUtils;

import androidx.preference.ListPreference;
import androidx.preference.Preference;

import prefs.SummarySource;
import strings.StringSizes;

import com.google.android.gms.internal.measurement.O3_2;
import com.google.android.gms.internal.measurement.Q3_2;
import com.google.android.gms.internal.measurement.d3_2;
import com.google.android.gms.internal.measurement.f3_2;
import com.google.android.gms.internal.measurement.g4_2;
import com.google.android.gms.internal.measurement.i4_2;
import com.google.android.gms.internal.measurement.v3_2;
import com.google.android.gms.internal.measurement.w3_2;
import com.google.android.gms.internal.measurement.x3_2;
import com.google.android.gms.internal.measurement.y3_2;

public final class ListSummaryProvider implements CardCache, SummarySource {
    public static ListSummaryProvider instance;
    public final int type;

    public ListSummaryProvider(int i) {
        type = i;
    }

    @Override
    public Object getValue() {
        // Type 7, used by toString, lands in the default branch here, like every number outside 0
        // to 3.
        switch (type) {
            case 0:
                g4_2.h.get();

                Object val = i4_2.a.a();

                return (Boolean) val;

            case 1:
                w3_2.h.get();
                
                Object val2 = y3_2.a.a();

                return (Boolean) val2;

            case 2:
                O3_2.h.get();
                
                Object val3 = Q3_2.f.a();

                return (Boolean) val3;

            case 3:
                d3_2.h.get();
                
                Object val4 = f3_2.a.a();

                return (Boolean) val4;

            default:
                v3_2.h.get();
                
                Object val5 = x3_2.d.a();

                return (Boolean) val5;
        }
    }

    @Override
    public CharSequence getSummary(Preference preference) {
        ListPreference listPreference = (ListPreference) preference;
        // I() is called twice, once for the emptiness test and again for the result; null and
        // zero-length both take the fallback.
        if (TextUtils.isEmpty(listPreference.I())) {
            return listPreference.g.getString(2131952490);
        }
        return listPreference.I();
    }

    @Override
    public String toString() {
        switch (type) {
            case 7:
                int length = String.valueOf(0).length();
                int length2 = String.valueOf(12).length();
                int length3 = String.valueOf(0).length();

                String str = "0.12.0";
                // Capacity comes from StringSizes.sum over the digit counts 1, 2 and 1 of 0, 12
                // and 0 plus two separator lengths of 1; only the literal is appended.
                StringBuilder builder = new StringBuilder(StringSizes.sum(length, 1, length2, 1, length3));
                builder.append(str);

                String output = builder.toString();

                return output;

            default:
                return super.toString();
        }
    }

}
