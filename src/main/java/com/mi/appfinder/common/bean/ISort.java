package com.mi.appfinder.common.bean;

/**
 * An item whose clicks and exposures are counted for sorting, keyed by its unique string.
 */
public interface ISort {
    String getUniqueString();

    String getTarget();
}
