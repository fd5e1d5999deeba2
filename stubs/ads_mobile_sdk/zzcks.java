// Stand-in for the Google Mobile Ads next-gen SDK internals (not served by Maven Central): the property that holds an ad's event callback.
package ads_mobile_sdk;

import kotlin.jvm.functions.Function0;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

public class zzcks<T> implements ReadWriteProperty<Object, T> {
    private volatile T value;
    public final Function0<?> owner;

    public zzcks(T initial, Function0<?> owner) {
        this.value = initial;
        this.owner = owner;
    }

    @Override
    public T getValue(Object thisRef, KProperty<?> property) {
        return value;
    }

    @Override
    public void setValue(Object thisRef, KProperty<?> property, T value) {
        this.value = value;
    }
}
