/*
 * Host contract: initialize with a context and holder, load from a directory, open URLs, format
 * strings, report availability and release.
 */
package app.host;

import app.search.expression.TaggedHolder;

import android.content.Context;

import java.io.File;

public interface PluginHost {

    void initialize(Context context, TaggedHolder manager);

    void loadFrom(File cacheDir);

    void openUrl(Context context, String quickUrl);

    String format(String format, Object... args);

    void release();

    boolean isAvailable();
}
