package app.news;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.CategoryItem;

import java.util.ArrayList;

public abstract class NewsCache {
    /**
     * Shared, static and unsynchronized. Every access must happen on one thread or be guarded by
     * the caller.
     */
    public static final ArrayList items = new ArrayList();

    /** The TikTok word channel's categories, refreshed whenever the channels load. */
    public static final ArrayList<CategoryItem> tiktokWords = new ArrayList<>();
}
