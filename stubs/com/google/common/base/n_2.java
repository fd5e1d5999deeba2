// Stand-in for Guava's splitting iterator as the app names it: hands on to Guava's Splitter; kind 1
// leaves out empty parts.
package com.google.common.base;

import java.util.Iterator;

public class n_2 implements Iterator<String> {
    private final Iterator<String> parts;

    public n_2(p_2 strategy, q_2 splitter, CharSequence toSplit, int kind) {
        Splitter base = Splitter.on(splitter.separator);
        parts = (kind == 1 ? base.omitEmptyStrings() : base).split(toSplit).iterator();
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
