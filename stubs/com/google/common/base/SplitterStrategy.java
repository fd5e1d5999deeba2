// Stand-in for Guava's splitting strategy as the app names it.
package com.google.common.base;

import java.util.Iterator;

public interface SplitterStrategy {
    Iterator l(Splitter splitter, CharSequence toSplit);
}
