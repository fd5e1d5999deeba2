package io.branch.search.internal.rawsqlite;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.logger.LogCategory;
import io.branch.search.internal.logger.api.BranchLogger;
import io.branch.search.internal.rawsqlite.bundle.BundleAction;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import com.google.gson.stream.JsonReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that parses a JSON file stream and communicates it's action items to a BundleHandler.
 */
public abstract class BundleLoader {

    /**
     * Loads a stream and reads contents into a handler.
     * @param stream a bundle stream. {@link BundleLoader#parseBundle(InputStream, BundleHandler)}
     * @param handler the handler that needs to update on the new bundle
     * @return true if the load was successful, false otherwise
     */
    public static boolean loadBundle(@NonNull InputStream stream,
                                     @NonNull BundleHandler handler) {

        // Stays false unless parseBundle returns normally. Only the three caught exception types
        // are turned into false; any other exception reaches the caller.
        boolean success = false;
        try {
            // Keeps the JSONException catch below legal for the compiler.
            if (false) {
                throw (JSONException) null;
            }
            parseBundle(stream, handler);
            success = true;

        } catch (@NonNull JSONException | IllegalStateException | IOException e) {
            AnalyticsLog.log("BRANCH_BundlerLoader.load", e);
            BranchLogger.e(LogCategory.BundleUpdates, "Failed to load from stream", e);
        }
        return success;
    }

    /**
     * Reads a json bundle and calls the consumer with each action.
     * @param stream a bundle stream, assumed to be in a json format
     * @param handler the handler that needs to update on the new bundle
     * @throws IOException if an error occurs while reading from the {@link java.io.Reader}.
     */
    public static void parseBundle(@NonNull InputStream stream,
                                   @NonNull BundleHandler handler) throws IOException {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        // The reader is closed whether parsing finishes or throws.
        try (JsonReader reader = new JsonReader(new InputStreamReader(stream))) {
            // The bundle must be one top-level JSON object. Keys are handled in stream order, so
            // the handler callbacks arrive in the order the keys appear.
            reader.beginObject();

            while (reader.hasNext()) {
                String key = reader.nextName();
                switch (key) {
                    case "actions": {
                        reader.beginArray();
                        // One-based and used only for logging; the third element is logged as
                        // "getting next action 3".
                        int currIndex = 1;
                        while (reader.hasNext()) {
                            int localIndex = currIndex;
                            // Each element is passed to the handler before the next one is read. A
                            // malformed later element leaves the earlier actions already applied.
                            BundleAction action = gson.fromJson(reader, new TypeToken<BundleAction>() {});
                            BranchLogger.d(LogCategory.BundleUpdates, "getting next action " + localIndex
                                + ": " + action.getAction());
                            handler.onAction(action);
                            currIndex++;
                        }
                        reader.endArray();
                        BranchLogger.d(LogCategory.BundleUpdates, "Completed updating bundle actions");
                    } break;

                    case "min_refresh_wait_millis":
                        long ttl = reader.nextLong();
                        BranchLogger.d(LogCategory.BundleUpdates, "Received Bundle Update TTL " + ttl);
                        handler.onTtl(ttl);
                        break;
                    case "api_remote_configuration":
                        Map<String, Object> map =
                                gson.fromJson(reader, new TypeToken<Map<String, Object>>() {});
                        // A JSON null value gives a null map; it is logged, and the handler is not
                        // called.
                        if (map != null) {
                            JSONObject json = new JSONObject(map);
                            handler.onRemoteConfig(json);
                            BranchLogger.d(LogCategory.BundleUpdates, "Received remote config " + json);
                        } else {
                            BranchLogger.d(LogCategory.BundleUpdates, "Received remote config was null");
                        }
                        break;
                    case "request_id":
                        String requestId = reader.nextString();
                        BranchLogger.d(LogCategory.BundleUpdates, "Received Request ID " + requestId);
                        handler.onRequestId(requestId);
                        break;
                    // Unknown keys are skipped as whole values so the reader stays on the next
                    // name. A new key is ignored until it gets its own case here.
                    default:
                        BranchLogger.d(LogCategory.BundleUpdates, "Unknown bundle item key " + key);
                        reader.skipValue();
                        break;
                }
            }
            // Only reached after every top-level key has been consumed.
            reader.endObject();
        }
    }
}
