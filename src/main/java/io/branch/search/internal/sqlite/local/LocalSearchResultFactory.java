/*
 * Builds local search results for a virtual request from installed packages and their stored
 * shortcuts. Shortcuts are first grouped by package name and user id. Each package whose user
 * still resolves becomes a RawEntity, and only early packages get a few shortcut links as
 * children. Every link and entity built is registered with the request, which hands out ranks in
 * call order.
 */
package io.branch.search.internal.sqlite.local;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import androidx.annotation.NonNull;

import io.branch.search.internal.AppLink;
import io.branch.search.internal.LinkType;
import io.branch.search.internal.RawEntity;
import io.branch.search.internal.ShortcutLink;
import io.branch.search.internal.analytics.AnalyticsLog;
import io.branch.search.internal.analytics.VirtualRequest;
import io.branch.search.internal.sqlite.LocalPackage;
import io.branch.search.internal.sqlite.LocalShortcut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

public abstract class LocalSearchResultFactory {

    /**
     * Counts only accepted children, so a shortcut rejected by isAllowedIn does not use up one of
     * the three slots.
     */
    private static final int TOP_SHORTCUTS_PER_RESULT_LIMIT = 3;
    /**
     * Compared against results.size(), which counts app entries already built, not shortcuts.
     */
    private static final int TOP_SHORTCUTS_RESULT_LIMIT = 3;

    @NonNull
    public static List<RawEntity> buildResults(@NonNull Context ctx,
                                               @NonNull List<LocalPackage> packages,
                                               @NonNull List<LocalShortcut> shortcuts,
                                               @NonNull VirtualRequest vr,
                                               @NonNull String layout,
                                               @NonNull String action) {
        UserManager um = ctx.getSystemService(UserManager.class);
        List<RawEntity> results = new ArrayList<>();

        // First, group shortcuts by package and user id
        Map<Pair<String, Long>, List<LocalShortcut>> shortcutsByPackage = groupByKey(shortcuts);

        // Children = the app's shortcuts from the shortcuts table
        // We take up to 3 shortcuts per app, and only for the first 3 apps
        for (LocalPackage p : packages) {
            // A package whose serial number no longer maps to a UserHandle is skipped whole and
            // does not count toward either limit.
            UserHandle uh = um.getUserForSerialNumber(p.userId);
            if (uh == null) continue;

            List<AppLink> children = new ArrayList<>();
            List<LocalShortcut> pkgShortcuts = shortcutsByPackage.get(new Pair<>(p.packageName, p.userId));
            // With packages A, B, C and D all having shortcuts, results holds 0, 1 and 2 entries
            // for A, B and C, so only those three get children, and D sees size 3 and gets none.
            if (results.size() < TOP_SHORTCUTS_RESULT_LIMIT && pkgShortcuts != null) {
                for (LocalShortcut scut: pkgShortcuts) {

                    // max 3 shortcuts per list
                    if (children.size() >= TOP_SHORTCUTS_PER_RESULT_LIMIT) break;

                    // A JSONException is logged and drops only this shortcut, and the loop goes on
                    // with the next one.
                    try {
                        JSONObject json = new JSONObject();
                        json.put("entity_id", scut.getKey());
                        json.put("name", scut.name);
                        json.put("linking", scut.toJsonArray());
                        json.put("container_type", layout);
                        json.put("entity_type", action);
                        AppLink link = new ShortcutLink(
                                json, "local_search", vr.requestId, vr.nextRank(),
                                p.label, p.packageName, uh, LinkType.LOCAL_SEARCH_LINK, "");
                        // Each built link is registered and has already taken a rank, even when
                        // isAllowedIn then keeps it out of the children.
                        vr.addPlainResult(link);
                        if (link.isAllowedIn(vr)) {
                            children.add(link);
                        }
                    } catch (JSONException e) {
                        AnalyticsLog.log("RoomLocalSearchResultFactory.createResults", e);
                    }
                }
            }

            // The parent draws its rank after all of its children have drawn theirs, and it shows
            // relabeledName in place of label when that is set.
            RawEntity appLink = new RawEntity(
                    vr.request, vr.requestId, vr.nextRank(),
                    p.packageName, uh, p.relabeledName != null ? p.relabeledName : p.label,
                    null, null, null, null, children, LinkType.LOCAL_SEARCH_LINK, "room", layout, action
            );
            if (p.relabeledName != null) {
                // Mark renamed packages
                vr.addResult(appLink, new HashMap<String, String>() {{ put("is_renamed", "true"); }});
            } else {
                vr.addPlainResult(appLink);
            }
            results.add(appLink);
        }
        return results;
    }

    /**
     * Groups shortcuts by (packageName, userId), keeping input order within each group; an empty
     * list yields an empty map. Lookups build a fresh key, so they match only if Pair compares by
     * contents.
     */
    public static Map<Pair<String, Long>, List<LocalShortcut>> groupByKey(
            @NonNull List<LocalShortcut> shortcuts) {

        Map<Pair<String, Long>, List<LocalShortcut>> out = new HashMap<>();
        for (LocalShortcut sc : shortcuts) {
            Pair<String, Long> key = new Pair<>(sc.packageName, sc.userId);
            if (!out.containsKey(key)) {
                out.put(key, new ArrayList<LocalShortcut>());
            }
            // The get cannot return null here, because the key was put just above when absent.
            out.get(key).add(sc);
        }

        return out;
    }
}
