/*
 * Returns the position of the first stored name that contains the query, ignoring case, or -1. The
 * shared list is filled from LauncherPackages.pendingPackages on first use.
 */
package app.names;

import kotlin.text.StringsKt;

import app.task.LauncherPackages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AppNameIndex {
    public static final ArrayList names = new ArrayList();

    public static int indexOfName(String name) {
        ArrayList arrayList = names;
        if (arrayList.isEmpty()) {
            CopyOnWriteArrayList copyOnWriteArrayList = LauncherPackages.pendingPackages;
            // The copy happens only while the list is empty, so later changes to pendingPackages
            // are not picked up.
            arrayList.addAll(new ArrayList(LauncherPackages.pendingPackages));
        }
        Iterator it = arrayList.iterator();
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                index = -1;
                break;
            }
            // This is a substring match, not equality. With names ["com.a.mail", "com.b.Mail"],
            // the query "mail" gives 0.
            if (StringsKt.contains((String) it.next(), name, true)) {
                break;
            }
            index++;
        }
        Integer found = Integer.valueOf(index);
        if (found.intValue() == -1) {
            found = null;
        }
        if (found != null) {
            return found.intValue();
        }
        return -1;
    }
}
