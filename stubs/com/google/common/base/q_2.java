// Stand-in for Guava's Splitter as the app names it: the separator its strategies split on.
package com.google.common.base;

public class q_2 {
    public final String separator;

    public q_2(String separator) {
        this.separator = separator;
    }
}
