/*
 * Holds one shared Gson instance built with default GsonBuilder settings.
 */
package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class JsonHelper {
    public static final Gson GSON = new GsonBuilder().create();
}
