// Stand-in for miuix's action bar delegate of an activity (the miuix UI library, which no registry
// serves): g is the activity's context, H.h the activity, q and a1 say whether the options menu
// and the action bar are in use, b() is the action bar (null until one is set) and l(menu) hands
// the action bar the menu to show (null for none).
package miuix.appcompat.app;

import android.content.Context;
import android.view.Menu;

public class ActionBarDelegate {
    public final Context g;
    public final Holder H;
    public boolean q;
    public boolean a1;
    public Bar bar;
    public Menu menu;

    public ActionBarDelegate(EdgeToEdgeActivity activity) {
        this.g = activity;
        this.H = new Holder(activity);
    }

    public Bar b() {
        return bar;
    }

    public void l(Menu menu) {
        this.menu = menu;
    }

    /** Holds the delegate's activity. */
    public static class Holder {
        public final Object h;

        public Holder(Object h) {
            this.h = h;
        }
    }

    /** The action bar: its themed context inflates the menu. */
    public static class Bar {
        private final Context context;

        public Bar(Context context) {
            this.context = context;
        }

        public Context themedContext() {
            return context;
        }
    }
}
