// Stand-in for Firebase Remote Config (firebase-config is not served at the versions tried): one
// instance per process holding its settings and its activated values. A fetch asks the server at
// fetchUrl (on this machine, stubs/remoteconfigserver); with no server the fetch fails and the app
// keeps its defaults.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    /** The remote config server's fetch URL; null: there is no server. */
    public static volatile String fetchUrl;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile Map<String, String> activated = new HashMap<>();
    public FirebaseRemoteConfigSettings settings;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public void setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    /** Fetches the values for this device's language and country and activates them: true when they changed. */
    public Task<Boolean> fetchAndActivate() {
        String url = fetchUrl;
        if (url == null) return Tasks.forException(new IllegalStateException("no remote config server"));
        return Tasks.call(executor, () -> {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                String request = new JSONObject().put("languageCode", Locale.getDefault().toLanguageTag())
                        .put("countryCode", Locale.getDefault().getCountry()).toString();
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != 200) throw new IllegalStateException("fetch failed: " + connection.getResponseCode());
                JSONObject entries = new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).optJSONObject("entries");
                Map<String, String> values = new HashMap<>();
                for (Iterator<String> keys = entries == null ? null : entries.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, entries.getString(key));
                }
                boolean changed = !values.equals(activated);
                activated = values;
                return changed;
            } finally {
                connection.disconnect();
            }
        });
    }

    /** The activated value, or "" for a key with none. */
    public String getString(String key) {
        String value = activated.get(key);
        return value == null ? "" : value;
    }
}
