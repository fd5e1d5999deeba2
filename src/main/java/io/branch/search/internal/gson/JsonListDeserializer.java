package io.branch.search.internal.gson;

import com.google.gson.JsonParseException;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Deserialize-only counterpart of JsonConverter, which also exposes a List from getElements.
 */
public interface JsonListDeserializer extends JsonDeserializer
{
    Class getTargetClass();
    
    List getElements();
    
    @Override
    Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException;
}
