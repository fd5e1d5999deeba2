/*
 * Joins Gson's serializer and deserializer into one two-way adapter for a type T, and exposes the
 * Class it targets through getTargetClass.
 */
package io.branch.search.internal.gson;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public interface JsonConverter<T> extends JsonSerializer<T>, JsonDeserializer<T>
{
    Class<?> getTargetClass();
    
    @Override
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
    
    @Override
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
