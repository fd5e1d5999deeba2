/*
 * Event tracer that forwards its name and keeps a static raw ArrayList of shown categories.
 */
package app.cache.base;

import java.util.ArrayList;

public final class TabSportShowEvent extends SearchTracerBase {
    public static final ArrayList shownCategories = new ArrayList();

    public TabSportShowEvent(String str) {
        super(str);
    }

}
