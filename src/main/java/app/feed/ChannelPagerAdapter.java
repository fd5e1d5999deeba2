/*
 * Supplies one news-list fragment per channel to a ViewPager2. It keeps the fragments it created,
 * keyed by position, so refreshRecyclerViews can scroll each page's list back to the top. Item ids
 * come from hashes of the channel ids, and containsItem checks a given id against the hashes of
 * the current channel list.
 */
package app.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import collections.CollectionUtils;
import app.news.NewsListFragment;

import camera.capture.ListenerAdapter;

import com.mi.appfinder.ui.globalsearch.zeroPage.bean.Channel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class ChannelPagerAdapter extends FragmentStateAdapter {

    public ArrayList channels;
    public ListenerAdapter listener;
    /**
     * Entries are only added or replaced in createFragment, so each position keeps the latest
     * fragment made for it.
     */
    public final LinkedHashMap<Integer, NewsListFragment> fragmentsByPosition;

    public ChannelPagerAdapter(FragmentManager fm, Lifecycle lifecycle, ArrayList channels) {
        super(fm, lifecycle);
        this.channels = channels;
        this.fragmentsByPosition = new LinkedHashMap<>();
    }

    /** The zero page's names for the page fragments by position and the pages' refresh listener. */
    public final LinkedHashMap<Integer, NewsListFragment> getPageCache() {
        return fragmentsByPosition;
    }

    public final ListenerAdapter getPageListener() {
        return listener;
    }

    /**
     * Fragments copy the listener when they are created, so set it before pages are built;
     * fragments created earlier keep the old value.
     */
    public final void setPageListener(ListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public final Fragment createFragment(int position) {
        List list = this.channels;
        Channel channel;
        String id;
        // A missing list, channel or id gives an empty channel_id rather than a null argument.
        if (list == null
                || (channel = (Channel) list.get(position)) == null
                || (id = channel.getId()) == null) {
            id = "";
        }

        Bundle bundle = new Bundle();
        bundle.putString("channel_id", id);
        bundle.putInt("channel_position", position);
        NewsListFragment fragment = new NewsListFragment();
        fragment.setArguments(bundle);
        fragment.tabRefresher = this.listener;
        this.fragmentsByPosition.put(position, fragment);
        return fragment;
    }

    @Override
    public final int getItemCount() {
        List list = this.channels;
        return list != null ? list.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        List list = this.channels;
        if (list != null) {
            Channel channel = (Channel) CollectionUtils.getOrNull(position, list);
            if (channel != null) {
                String id = channel.getId();
                if (id != null) {
                    // For a channel id of "a" the item id is that string's hash, 97. Without a
                    // usable id, the position itself becomes the item id.
                    return (long) id.hashCode();
                }
            }
        }
        return (long) position;
    }

    @Override
    public final boolean containsItem(long itemId) {
        List list = this.channels;
        if (list != null && !list.isEmpty()) {
            List list2 = this.channels;
            // A match needs a current channel whose id hash equals itemId, so once a channel is
            // removed from the list its old id is no longer reported.
            for (Object item : list2) {
                String id = ((Channel) item).getId();
                if (id != null && (long) id.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final void refreshRecyclerViews() {
        int count = this.getItemCount();
        for (int i = 0; i < count; i++) {
            RecyclerView recyclerView = null;
            NewsListFragment fragment = i >= 0 && i < this.getItemCount()
                    ? this.fragmentsByPosition.get(i) : null;
            if (fragment != null) {
                // Positions without a cached fragment, or whose fragment has no list yet, are
                // skipped.
                recyclerView = fragment.newsListRV;
            }
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }
}
