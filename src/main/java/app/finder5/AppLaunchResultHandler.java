/*
 * Finds, among a search result's app matches, the one whose package and activity class equal this
 * handler's target, and launches it. run walks searchResult.apps in order and keeps the first
 * non-null candidate that matches. If nothing matches, run does nothing. For a match it builds an
 * explicit Intent for the match's component and adds the stored user profile as the "profile"
 * extra when one was given. It then posts a TaskRunnable carrying the intent and the match to the
 * main-thread executor, so the launch itself happens on the main thread.
 */
package app.finder5;

import sources.ActivityRef;

import android.content.Intent;
import android.os.UserHandle;
import android.text.TextUtils;

import app.finder.NativeSearchBase;
import app.finder.SearchEngine;
import app.finder.SearchResult;

import app.finder.json.MultiImageHolder;

import search.match.SearchMatch;

import app.finder.holder.TaskRunnable;

public final class AppLaunchResultHandler extends NativeSearchBase {
    public final String activityName;
    public final MultiImageHolder launcher;
    public final String packageName;
    public final UserHandle userHandle;

    public AppLaunchResultHandler(MultiImageHolder multiImageHolder, String packageName, String activityName, UserHandle userHandle) {
        this.launcher = multiImageHolder;
        this.packageName = packageName;
        this.activityName = activityName;
        this.userHandle = userHandle;
    }

    @Override // app.finder.NativeSearchBase
    public final void run(SearchEngine searchEngine, SearchResult searchResult, io.sentry.internal.debugmeta.c_2 params) {
        // Stays null when no candidate matches, which skips the whole launch below.
        SearchMatch searchMatch = null;
        // Each element is cast to SearchMatch, so an element of any other type throws
        // ClassCastException here.
        for (Object item : searchResult.apps) {
            SearchMatch candidate = (SearchMatch) item;
            if (candidate != null) {
                // A candidate with a null or empty uniqueString is rejected before equals is
                // reached, so only non-empty ids can match.
                String matchPackage = candidate.uniqueString;
                // packageName must be non-null, since equals is called on it. A null activityName
                // matches the package's first loaded activity.
                if (!TextUtils.isEmpty(matchPackage) && this.packageName.equals(matchPackage) && (this.activityName == null || this.activityName.equals(candidate.source.componentName.getClassName()))) {
                    searchMatch = candidate;
                    break;
                }
            }
        }
        if (searchMatch != null) {
            ActivityRef activityRef = searchMatch.source;
            Intent intent = new Intent();
            intent.setComponent(activityRef.componentName);
            // The package restriction comes from the matched component itself, not from this
            // handler's packageName field.
            intent.setPackage(activityRef.componentName.getPackageName());
            UserHandle userHandle = this.userHandle;
            if (userHandle != null) {
                intent.putExtra("profile", userHandle);
            }
            // The launch is handed to the main-thread executor instead of running on the calling
            // thread. The trailing 22 is passed to TaskRunnable as given.
            ExecutorManager.MAIN_HANDLER.execute(new TaskRunnable(this, intent, searchMatch, 22));
        }
    }
}
