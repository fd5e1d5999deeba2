/*
 * Supplies the NO_OWNER marker and a factory that builds a SemaphoreLock with false.
 */
package app.concurrent.semaphore;

import Lc.v_2;

public abstract class SemaphoreUtil {

    public static final v_2 NO_OWNER =new v_2("NO_OWNER", 0);;

    public static SemaphoreLock createSemaphore() {
        return new SemaphoreLock(false);
    }
}
