package collections;

import java.util.LinkedHashMap;

import kotlin.Pair;

/** Builds the ordered maps that request bodies are serialized from. */
public final class JsonUtils {
    private JsonUtils() {
    }

    public static LinkedHashMap linkedMapOf(Pair... pairs) {
        LinkedHashMap map = new LinkedHashMap();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }
}
