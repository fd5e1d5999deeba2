/*
 * Holds whether a fling is active and when it started, in milliseconds.
 */
package app.overlay;

public final class FlingState {
    public boolean active;
    public long startTimeMillis;
}
