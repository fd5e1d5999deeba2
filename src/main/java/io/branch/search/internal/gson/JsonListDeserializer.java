/*
 * A one-way Gson deserializer for T that, besides its target class, exposes a list of pairs, each
 * holding a Class and an untyped second value.
 */
package io.branch.search.internal.gson;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

import kotlin.Pair;

public interface JsonListDeserializer<T> extends JsonDeserializer<T>
{
    Class<?> getTargetClass();
    
    List<? extends Pair<? extends Class<?>, ?>> getElements();
    
    @Override
    T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
