/*
 * Creates the single AppFinder instance when the class loads, and gives it three empty component
 * lists before instance can be read.
 */
package app.finder5;

import java.util.ArrayList;

public abstract class FinderHolder {
    public static final AppFinder instance;

    static {
        AppFinder appFinder = new AppFinder();
        appFinder.components = new ArrayList();
        appFinder.allComponents = new ArrayList();
        appFinder.adComponents = new ArrayList();
        instance = appFinder;
    }
}
