package com.mi.appfinder.ui.globalsearch.zeroPage.bean;

import java.util.List;

import items.ListItem;

/**
 * One row of the zero page: its type picks the row's view (0 the NLP tip, 1 recommended apps, 2
 * the hot or related row, 3 history, 4 the hero ads, 5 shortcuts, 7 the news card) and the rows
 * are ordered by it; data holds the row's entries.
 */
public class BranchMaskListItem implements ListItem, Comparable<BranchMaskListItem> {
    private final int type;
    private List data;

    public BranchMaskListItem(int type) {
        this(type, null);
    }

    public BranchMaskListItem(int type, List data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getItemType() {
        return type;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }

    @Override
    public int compareTo(BranchMaskListItem other) {
        return Integer.compare(type, other.type);
    }
}
