package com.mi.appfinder.ui.config.apihost;

import android.text.TextUtils;

import com.google.gson.Gson;

import app.util2.CommonUtils;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import app.search.config2.SearchPrefs;

/**
 * API host selection for the current device region.
 *
 * Reads the locale region from preferences (falling back to the device region),
 * and parses the host list JSON, or the fallback host list built into this class.
 * Selection is a straight region -> host lookup with an OTHERS catch-all fallback.
 */
public abstract class ApiHostResolver {

    /**
     * Resolve the API host for the current region.
     *
     * @param hostListJson the host list JSON; null/empty uses the
     *                     built-in fallback list.
     */
    public static String resolveHost(String hostListJson) {
        // A stored region wins. The device region is read and saved only when none is stored, so
        // later calls keep that first region.
        String region = SearchPrefs.getLastLocaleRegion();
        if (TextUtils.isEmpty(region)) {
            region = CommonUtils.getRegion();
            SearchPrefs.getPrefs().putString("last_locale_region", region);
        }

        Type hostListType = new ApiHost$1().b;

        Gson gson = new Gson();
        List<ApiHost$HostConfig> hostConfigs = null;
        try {
            // Try to parse the JSON configuration string
            hostConfigs = gson.fromJson(TextUtils.isEmpty(hostListJson) ? "[{\"regions\":\"AT|BE|BG|HR|CY|CZ|DK|EE|FI|FR|DE|EL|HU|IS|IE|IT|LV|LI|LT|LU|MT|NL|NO|PL|RO|SK|SI|ES|SE|UK|GB|EL|GR|PT|CH\",\"host\":\"eu-search.api.example\"},{\"regions\":\"IN\",\"host\":\"in-search.api.example\"},{\"regions\":\"RU\",\"host\":\"ru-search.api.example\"},{\"regions\":\"OTHERS\",\"host\":\"sgp-search.api.example\"}]" : hostListJson, hostListType);
        } catch (Exception e) {
            Logger.logError("Error parsing host config: ", e);
            try {
                // If the parsing fails, use the default host list
                hostConfigs = gson.fromJson("[{\"regions\":\"AT|BE|BG|HR|CY|CZ|DK|EE|FI|FR|DE|EL|HU|IS|IE|IT|LV|LI|LT|LU|MT|NL|NO|PL|RO|SK|SI|ES|SE|UK|GB|EL|GR|PT|CH\",\"host\":\"eu-search.api.example\"},{\"regions\":\"IN\",\"host\":\"in-search.api.example\"},{\"regions\":\"RU\",\"host\":\"ru-search.api.example\"},{\"regions\":\"OTHERS\",\"host\":\"sgp-search.api.example\"}]", hostListType);
            } catch (Exception ex) {
                // If parsing still fails, fall back to an empty host configuration list
                Logger.logError("Error parsing default host config: ", e);
                hostConfigs = Collections.emptyList();
            }
        }

        // Iterate through the parsed host configuration list to find the matching host for the region
        String host = null;
        // Gson returns null for the JSON literal null, hence this check. A null list leaves host
        // unset.
        if (hostConfigs != null) {
            try {
                for (ApiHost$HostConfig hostConfig : hostConfigs) {
                    // If you find a matching region, get the host and exit the loop
                    if (hostConfig.regions == null) continue;
                    // split takes a regex, so the bar is escaped: "IN|RU" yields ["IN", "RU"].
                    // Matching is exact and case-sensitive.
                    String[] region1 = hostConfig.regions.split("\\|");
                    boolean anyMatch = false;
                    for (String string : region1) {
                        if (string.equals(region)) {
                            anyMatch = true;
                            break;
                        }
                    }
                    if (anyMatch) {
                        host = hostConfig.host;
                        break;
                    }
                    // OTHERS only records a fallback and the loop keeps going, so a later exact
                    // match still wins. An exact match placed before it ends the loop first.
                    if ("OTHERS".equals(hostConfig.regions)) {
                        host = hostConfig.host;
                    }
                }
            } catch (Exception e) {
                Logger.logError("Error finding host for region: ", e);
            }
        }

        // If no host is found after iterating, use the default host
        if (host == null) {
            host = "search-default.api.example";
        }
        // A matched entry with an empty host also falls back to the default.
        if (TextUtils.isEmpty(host)) {
            host = "search-default.api.example";
        }

        return host.replaceFirst("(?i)^https?://", "");
    }
}
