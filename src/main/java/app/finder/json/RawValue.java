/*
 * Wraps a single string so it can be written as a JSON embedded-object token. equals and hashCode
 * compare the wrapped string and treat null safely. toString describes the wrapped value's type.
 */
package app.finder.json;

import app.dispatch2.StringFormatter;
import core.JsonGenerator;
import core.JsonToken;
import databind.JsonSerializable;
import databind.SerializerProvider;
import jsontype.TypeSerializer;

/**
 * Wraps a string value: delegates when the value is itself serializable,
 * otherwise writes it as an embedded object token.
 */
public final class RawValue implements JsonSerializable
{
    public String value;

    @Override
    public final void serializeWithType(JsonGenerator g, SerializerProvider ctxt, TypeSerializer typeSer)
    {
        String value = this.value;
        if ((Object) value instanceof JsonSerializable) {
            ((JsonSerializable) (Object) value).serializeWithType(g, ctxt, typeSer);
        } else {
            serialize(g, ctxt);
        }
    }

    @Override
    public final void serialize(JsonGenerator g, SerializerProvider ctxt)
    {
        String value = this.value;
        if ((Object) value instanceof JsonSerializable) {
            ((JsonSerializable) (Object) value).serialize(g, ctxt);
        } else {
            // String.valueOf turns a null value into the text "null", so the new wrapper never
            // holds null.
            String v = String.valueOf(value);
            // The token's payload is a new RawValue that holds the string form, not this instance
            // itself.
            RawValue raw = new RawValue();
            raw.value = v;
            ((TokenWriter)g).writeValue(JsonToken.VALUE_EMBEDDED_OBJECT, raw);
        }
    }
    
    @Override
    public final boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof RawValue)) return false;
        RawValue other = (RawValue) o;
        // The reference check covers the case where both values are null; otherwise equals
        // decides.
        return (value == other.value)
                || ((value != null) && (value.equals(other.value)));
    }

    @Override
    public final int hashCode() {
        // A null value hashes to 0, which matches equals treating two null values as equal.
        return (value == null) ? 0 : value.hashCode();
    }

    @Override
    public final String toString() {
        return StringFormatter.concat("[RawValue of type ", ClassNames.describe(value), "]");
    }
}
