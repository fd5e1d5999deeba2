// Stand-in for androidx's differential-motion fling target as the app names it.
package flinging;

public interface FlingTarget {
    boolean scrollVertically(float velocity);

    void abortScroll();

    float getScrollFactor();
}
