/*
 * Reads longs leniently for Gson: it parses numeric strings and JSON numbers with Long.parseLong
 * and falls back to BigDecimal for text such as decimals or exponents. A JSON null, unparsable
 * text, or any other token type gives 0L instead of an exception. Writing passes the Number
 * through.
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

public class LongTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        long j = 0;
        if (token == JsonToken.STRING || token == JsonToken.NUMBER) {
            String str = "";
            try {
                str = reader.nextString();
                // Long.parseLong rejects "5.0", "1.5E2" and anything beyond the long range, so
                // those go on to the BigDecimal retry.
                return Long.valueOf(Long.parseLong(str));
            } catch (Exception e) {
                if (!TextUtils.isEmpty(str)) {
                    try {
                        // longValue truncates any fraction and keeps only the low 64 bits: "5.0"
                        // gives 5, "1.5E2" gives 150, and "7.9" gives 7.
                        return Long.valueOf(new BigDecimal(str).longValue());
                    } catch (Exception e2) {
                        Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                        return Long.valueOf(j);
                    }
                } else {
                    // An empty str means nextString failed before reading any text.
                    Logger.warn("JsonTypeAdapter", "json Parse error:", e);
                    return Long.valueOf(j);
                }
            }
        } else if (token == JsonToken.NULL) {
            reader.nextNull();
            return Long.valueOf(j);
        } else {
            // Other token types give 0L and are not consumed.
            return Long.valueOf(j);
        }
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        writer.value((Number) obj);
    }
}
