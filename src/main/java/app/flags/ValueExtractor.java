/*
 * Function that casts each input to zzmu and returns its h field; other input types throw
 * ClassCastException.
 */
package app.flags;

import com.google.android.gms.measurement.internal.zzmu;

import java.util.function.Function;

public final class ValueExtractor implements Function {
    @Override
    public final Object apply(Object obj) {
        zzmu item = (zzmu) obj;
        Object value = item.h;
        return value;
    }
}
