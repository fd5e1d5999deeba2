/*
 * Writes the finder query mode as 1 or 0 into the global system settings under a prefixed key,
 * using the ContentResolver held by the shared TaggedWrapper instance.
 */
package app.search.config2;

import android.content.ContentResolver;
import android.provider.Settings;

import app.tagged.TaggedWrapper;

import logging.Logger;

public abstract class FinderGlobalConfig extends TaggedWrapper {

    public static void setFinderQueryMode(boolean openOrNot) {
        Logger.info("FinderGlobalConfig", "setSettingFinderQueryMode():" + openOrNot);

        TaggedWrapper wrapper = TaggedWrapper.getInstance();
        String key = "com.mi.finder.ui.home.".concat("setting_finder_query");
        Settings.Global.putInt((ContentResolver) wrapper.target, key, openOrNot ? 1 : 0);
    }

    protected FinderGlobalConfig() {
        super(0);
    }
}
