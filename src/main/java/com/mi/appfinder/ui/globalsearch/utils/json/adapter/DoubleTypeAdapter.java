/*
 * Reads doubles leniently for Gson: it accepts JSON numbers or numeric strings and retries through
 * BigDecimal when Double.parseDouble fails. A JSON null, text that cannot be parsed, or any other
 * token type yields 0.0 instead of an exception. Writing emits the Number unchanged.
 */
package com.mi.appfinder.ui.globalsearch.utils.json.adapter;

import android.text.TextUtils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

import logging.Logger;

public class DoubleTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        double d = 0.0;
        // nextString accepts both NUMBER and STRING tokens, so 3.5 and "3.5" read the same.
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            String str = "";
            try {
                str = reader.nextString();
                return Double.valueOf(Double.parseDouble(str));
            } catch (Exception e) {
                // str is still "" when nextString itself threw, so the BigDecimal retry is skipped
                // and 0.0 is returned.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // If this second attempt throws as well, the value becomes 0.0.
                        return Double.valueOf(new BigDecimal(str).doubleValue());
                    } catch (Exception e2) {
                        Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                        return Double.valueOf(d);
                    }
                } else {
                    Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                    return Double.valueOf(d);
                }
            }
        } else if (token == JsonToken.NULL) {
            // The null token must be consumed so the reader can move on to the next value.
            reader.nextNull();
            return Double.valueOf(d);
        } else {
            // Booleans, arrays and objects are not consumed here; the reader stays on that token.
            return Double.valueOf(d);
        }
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        // obj must be a Number; JsonWriter writes a JSON null for a null Number.
        writer.value((Number) obj);
    }
}
