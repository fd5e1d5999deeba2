package com.mi.appfinder.common.bean;

/**
 * Anything the finder shows as one entry of a result card.
 */
public interface IFinderEntity {
    boolean isEmpty();
}
