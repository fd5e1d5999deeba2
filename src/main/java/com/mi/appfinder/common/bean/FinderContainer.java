package com.mi.appfinder.common.bean;

import java.util.ArrayList;
import java.util.List;

import nlp.guide.LocalRagResult;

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

    /** The entries that are local AI-retrieval chunks, in order. */
    public List<LocalRagResult> getChunks() {
        List<LocalRagResult> chunks = new ArrayList<>();
        for (FinderEntity element : mElements) {
            if (element instanceof LocalRagResult) {
                chunks.add((LocalRagResult) element);
            }
        }
        return chunks;
    }
}
