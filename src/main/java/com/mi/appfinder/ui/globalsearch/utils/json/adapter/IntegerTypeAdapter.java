/*
 * Reads ints leniently for Gson: numeric strings and JSON numbers are parsed with
 * Integer.parseInt. Text that parseInt rejects, such as decimals, gets a second try through
 * BigDecimal. A JSON null, unparsable text, or any other token type yields 0. Writing emits the
 * Number unchanged.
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

public class IntegerTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        int i = 0;
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            String str = "";
            try {
                str = reader.nextString();
                // Integer.parseInt rejects "12.0", "1e3" and values outside the int range, which
                // sends them to the BigDecimal retry.
                return Integer.valueOf(Integer.parseInt(str));
            } catch (Exception e) {
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // intValue truncates and keeps only the low 32 bits: "12.0" gives 12,
                        // "3.9" gives 3, "1e3" gives 1000, and "3000000000" wraps to -1294967296.
                        return Integer.valueOf(new BigDecimal(str).intValue());
                    } catch (Exception e2) {
                        Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                        return Integer.valueOf(i);
                    }
                } else {
                    // Reached when nextString threw before any text was read.
                    Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                    return Integer.valueOf(i);
                }
            }
        } else if (token == JsonToken.NULL) {
            // The null must be consumed before returning the default.
            reader.nextNull();
            return Integer.valueOf(i);
        } else {
            // Booleans, arrays and objects give 0 and are left unread.
            return Integer.valueOf(i);
        }
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        writer.value((Number) obj);
    }
}
