/*
 * Reads strings leniently for Gson: a JSON null becomes "", a boolean becomes "true" or "false",
 * and a number comes back as its literal text. Writing emits the string, or a JSON null when it is
 * null.
 */
package com.mi.appfinder.ui.globalsearch.utils.json.adapter;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class StringTypeAdapter extends TypeAdapter {
    @Override
    public final Object read(JsonReader reader) throws IOException {
        JsonToken token = reader.peek();
        if (token == JsonToken.NULL) {
            reader.nextNull();
            return "";
        }
        if (token == JsonToken.BOOLEAN) {
            return Boolean.toString(reader.nextBoolean());
        }
        // A number such as 12 returns "12"; the start of an array or object makes nextString throw
        // IllegalStateException.
        return reader.nextString();
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        writer.value((String) obj);
    }
}
