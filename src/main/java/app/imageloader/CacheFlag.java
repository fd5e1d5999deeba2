/*
 * Cache options as single-bit values 1, 2 and 4, so several can be OR-ed into one int mask.
 */
package app.imageloader;

public enum CacheFlag {
    NO_CACHE(1),
    NO_STORE(2),
    OFFLINE(4);
    
    public final int flag;

    CacheFlag(int flag) {
        this.flag = flag;
    }
}
