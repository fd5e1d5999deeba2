/*
 * Wraps an Android SearchableInfo as a search target that fetches suggestions from the app's
 * suggestion content provider. createIcon builds the provider URI, runs the query and turns each
 * row into a FinderEntity titled with the providing app's label. isPinned and getPriority pass the
 * searchable's zero-result and threshold settings to the controller's source filtering. Identity
 * rests solely on label, which the config sets to the flattened search activity name; this matters
 * because sources are the keys of the empty-result map.
 */
package app.search4;

import app.overlay.SearchUtils;
import model.AppFinderContainer;
import app.search.base.AppLaunchTarget;

import logging.Logger;

import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.mi.appfinder.common.bean.FinderEntity;

import java.util.ArrayList;
import java.util.Objects;

public final class SearchableSource extends AppLaunchTarget {
    public String label;
    public SearchableInfo info;

    @Override
    public final ComponentName getComponent() {
        return this.info.getSearchActivity();
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

    @Override
    public final AppFinderContainer createIcon(Context context, int limit, String query) {
        SearchableInfo searchableInfo = this.info;
        Cursor cursor = null;
        AppFinderContainer appFinderContainer = null;
        Uri uri;
        String suggestAuthority;
        // Without a suggest authority no URI is built and the method returns null, which
        // NamedSearchTask treats as an empty result.
        if (searchableInfo != null && !TextUtils.isEmpty(suggestAuthority = searchableInfo.getSuggestAuthority())) {
            Uri.Builder builder = new Uri.Builder();
            builder.scheme("content");
            builder.authority(suggestAuthority);
            String suggestPath = searchableInfo.getSuggestPath();
            if (suggestPath != null) {
                builder.appendEncodedPath(suggestPath);
            }
            // The path is the optional suggest path followed by the fixed search_suggest_query
            // segment.
            builder.appendPath("search_suggest_query");
            uri = builder.build();
        } else {
            uri = null;
        }
        if (uri != null) {
            Uri.Builder builder2 = uri.buildUpon();
            String suggestSelection = searchableInfo.getSuggestSelection();
            String[] selectionArgs;
            // With a suggest selection, the query goes in as its single selection argument;
            // otherwise it is appended as a last path segment. Example: no selection, query "cat"
            // and limit 5 give a path ending search_suggest_query/cat, with limit=5 as a query
            // parameter.
            if (suggestSelection != null) {
                selectionArgs = new String[]{query};
            } else {
                builder2.appendPath(query);
                selectionArgs = null;
            }
            builder2.appendQueryParameter("limit", String.valueOf(limit));
            Uri build = builder2.build();
            try {
                // The container is created and filled before the query, so if the query throws, a
                // container with no elements is still returned.
                appFinderContainer = new AppFinderContainer();
                appFinderContainer.component = searchableInfo.getSearchActivity();
                appFinderContainer.intentAction = searchableInfo.getSuggestIntentAction();
                appFinderContainer.intentData = searchableInfo.getSuggestIntentData();
                cursor = context.getContentResolver().query(build, null, suggestSelection, selectionArgs, null);
                // A null cursor or one with zero rows leaves the container empty, but it is still
                // returned.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    ArrayList arrayList = new ArrayList();
                    do {
                        FinderEntity cursorToSuggestion = SearchUtils.cursorToSuggestion(cursor);
                        cursorToSuggestion.packageName = searchableInfo.getSuggestPackage();
                        String suggestPackage = searchableInfo.getSuggestPackage();
                        CharSequence appLabel = "";
                        try {
                            PackageManager packageManager = context.getPackageManager();
                            // The title falls back to an empty string when the package lookup
                            // throws.
                            appLabel = packageManager.getApplicationLabel(packageManager.getApplicationInfo(suggestPackage, 0));
                        } catch (Exception ignored) {
                            // the title stays empty when the package cannot be resolved
                        }
                        cursorToSuggestion.title = appLabel.toString();
                        arrayList.add(cursorToSuggestion);
                    } while (cursor.moveToNext());
                    if (arrayList.size() > 0) {
                        appFinderContainer.mElements.addAll(arrayList);
                    }
                }
            } catch (Exception e) {
                Logger.error("Source", e);
            } finally {
                // The cursor is closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return appFinderContainer;
    }

    @Override
    public final boolean isPinned() {
        // Feeds the rank -1 case of the controller's rule: when true, the source is still queried
        // after an empty result.
        return this.info.queryAfterZeroResults();
    }

    @Override
    public final int getPriority() {
        // Used as the minimum query length when index is -1.
        return this.info.getSuggestThreshold();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj != null && SearchableSource.class == obj.getClass()) {
            // Equality compares only labels, so two instances for the same search activity are
            // equal and share one empty-result entry.
            return ((SearchableSource) obj).label.equals(this.label);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.label);
    }

    @Override
    public final String toString() {
        return this.label;
    }
}
