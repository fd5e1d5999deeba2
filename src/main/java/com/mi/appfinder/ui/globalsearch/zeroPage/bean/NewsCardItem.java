/*
 * Holds a news card's state: its channels, which also go to the BranchMaskListItem constructor,
 * the tab titles, the selected tab index and the ids of channels whose content has loaded.
 * markChannelLoaded adds an id, and isSelectedTabContentLoaded looks up the id of the channel at
 * the selected index in that set.
 */
package com.mi.appfinder.ui.globalsearch.zeroPage.bean;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The zero page's news card: its channels with their tab titles, the selected tab, and the
 * channels whose content has loaded.
 */
public class NewsCardItem extends BranchMaskListItem {
    private List<Channel> channels;
    private List<String> titles;
    private int curSelectedPager;
    /**
     * Marking the same id twice changes nothing. The set is not cleared when channels or the
     * selection change.
     */
    private final Set<String> loadedChannels = new HashSet<>();

    public NewsCardItem(List<Channel> channels, List<String> titles, int type, int curSelectedPager) {
        super(type, channels);
        this.channels = channels;
        this.titles = titles;
        this.curSelectedPager = curSelectedPager;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public int getCurSelectedPager() {
        return curSelectedPager;
    }

    public void setCurSelectedPager(int curSelectedPager) {
        this.curSelectedPager = curSelectedPager;
    }

    public void markChannelLoaded(String channelId) {
        loadedChannels.add(channelId);
    }

    /** Whether the selected tab's channel has shown its content. */
    public boolean isSelectedTabContentLoaded() {
        // A missing channel list, or an index outside 0 until size, reads as not loaded. For
        // example, index 3 with 3 channels returns false.
        if (channels == null || curSelectedPager < 0 || curSelectedPager >= channels.size()) {
            return false;
        }
        // A channel with a null id counts as loaded only if null was marked, since HashSet holds
        // null.
        return loadedChannels.contains(channels.get(curSelectedPager).getId());
    }
}
