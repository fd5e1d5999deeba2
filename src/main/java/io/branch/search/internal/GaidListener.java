package io.branch.search.internal;

/**
 * Told when the advertising id (GAID) becomes known; the argument is null when it could not be read.
 */
public interface GaidListener {
    void onGaid(String gaid);
}
