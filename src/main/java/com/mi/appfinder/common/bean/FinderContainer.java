package com.mi.appfinder.common.bean;

import java.util.List;

/**
 * One card of finder results: its title, its container type and its entries.
 */
public class FinderContainer {
    public final String mTitle;
    public final int mContainerType;
    public final List<FinderEntity> mElements;

    public FinderContainer(String title, int containerType, List elements) {
        this.mTitle = title;
        this.mContainerType = containerType;
        this.mElements = elements;
    }
}
