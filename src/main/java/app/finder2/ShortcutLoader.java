/*
 * Builds shortcut entries for one package from the grouped matches in pccRequestParams.h and
 * passes them to the ComposedTask. Matches for other packages are skipped, and a title is joined
 * with the app name when both are present. Each run delivers exactly one result to the collector.
 */
package app.finder2;

import app.adapter.extras.AppHelper;
import app.dispatch2.StringFormatter;
import app.finder.NativeSearchBase;
import app.finder.SearchEngine;
import app.finder.SearchResult;
import search.match.GroupedSearchMatch;
import app.search5.ComposedTask;
import io.sentry.internal.debugmeta.c_2;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.mi.appfinder.common.bean.ShortcutEntity;

import java.util.ArrayList;
import java.util.Objects;

public final class ShortcutLoader extends NativeSearchBase {

    public final ComposedTask component;
    public final String packageName;
    public final Context context;

    public ShortcutLoader(ComposedTask component, String packageName, Context context) {
        this.component = component;
        this.packageName = packageName;
        this.context = context;
    }

    @Override
    public final void run(SearchEngine searchEngine, SearchResult searchResult, c_2 pccRequestParams) {
        ComposedTask collector = this.component;

        // Missing parameters or an empty match list deliver null, while matches that all belong to
        // other packages deliver an empty list.
        if (pccRequestParams == null || ((ArrayList) pccRequestParams.h).isEmpty()) {
            collector.deliverResults(null);
            return;
        }

        ArrayList list = new ArrayList();
        for (GroupedSearchMatch result : (ArrayList<GroupedSearchMatch>) pccRequestParams.h) {

            // Objects.equals also matches when both names are null.
            if (Objects.equals(result.uniqueString, packageName)) {
                String app = AppHelper.getAppName(context, result.uniqueString).toString();
                String shortcutName = result.matchTitle;
                // Example: app "Clock" with title "Alarm" gives "Alarm: Clock"; an empty title
                // keeps "Clock"; an empty app name takes the title, and a null title then becomes
                // "".
                if(!TextUtils.isEmpty(app) && !TextUtils.isEmpty(shortcutName))
                    shortcutName = StringFormatter.concat(shortcutName, ": ", app);

                if (TextUtils.isEmpty(app) || !TextUtils.isEmpty(shortcutName))
                    app = shortcutName;

                if (app == null)
                    app = "";

                // The constants -1, 2 and 0 are the same for every entry; the other fields come
                // straight from the match.
                list.add(new ShortcutEntity(
                        -1,
                        result.uniqueString,
                        app,
                        result.subtitle,
                        2,
                        0,
                        result.extraKey,
                        result.pinned,
                        result.priority,
                        result.source.componentName
                ));
            }
        }

        collector.deliverResults(list);
    }
}
