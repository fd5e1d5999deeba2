// Stand-in for Guava's splitting strategy as the app names it.
package com.google.common.base;

import java.util.Iterator;

public interface p_2 {
    Iterator l(Splitter splitter, CharSequence toSplit);
}
