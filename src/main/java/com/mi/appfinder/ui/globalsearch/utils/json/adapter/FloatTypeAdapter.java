/*
 * Reads floats leniently for Gson: it takes JSON numbers or numeric strings and tries
 * Float.parseFloat first, then BigDecimal. A JSON null, failed parsing, or any other token type
 * gives 0.0f rather than throwing. Writing passes the Number straight to the writer.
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

public class FloatTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        float f = 0.0f;
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            String str = "";
            try {
                str = reader.nextString();
                // For example, the string token "1.5" and the number 1.5 both give 1.5f.
                return Float.valueOf(Float.parseFloat(str));
            } catch (Exception e) {
                // An empty str means nextString failed before any text was read, so there is
                // nothing to retry.
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // When the BigDecimal retry also throws, the value falls back to 0.0f.
                        return Float.valueOf(new BigDecimal(str).floatValue());
                    } catch (Exception e2) {
                        Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                        return Float.valueOf(f);
                    }
                } else {
                    Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                    return Float.valueOf(f);
                }
            }
        } else if (token == JsonToken.NULL) {
            // Consuming the null keeps the reader positioned for the next value.
            reader.nextNull();
            return Float.valueOf(f);
        } else {
            // Other token types are returned as 0.0f without being consumed.
            return Float.valueOf(f);
        }
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        // Expects a Number; a null writes a JSON null.
        writer.value((Number) obj);
    }
}
