// Stand-in for Guava's splitting iterator as the app names it: hands on to Guava's Splitter; kind 1
// leaves out empty parts.
package com.google.common.base;

import java.util.Iterator;

public class SplittingIterator implements Iterator<String> {
    private final Iterator<String> parts;

    public SplittingIterator(SplitterStrategy strategy, Splitter splitter, CharSequence toSplit, int kind) {
        parts = (kind == 1 ? splitter.omitEmptyStrings() : splitter).split(toSplit).iterator();
    }

    @Override
    public boolean hasNext() {
        return parts.hasNext();
    }

    @Override
    public String next() {
        return parts.next();
    }
}
