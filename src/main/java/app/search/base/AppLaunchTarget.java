/*
 * Launchable search result that builds its icon and exposes a component, priority, label and
 * pinned flag; rank and index stay -1 until assigned.
 */
package app.search.base;

import model.AppFinderContainer;

import android.content.ComponentName;
import android.content.Context;

public abstract class AppLaunchTarget {
    public int rank = -1;
    public int index = -1;

    public abstract AppFinderContainer createIcon(Context context, int position, String label);

    public abstract ComponentName getComponent();

    public abstract int getPriority();

    public abstract String getLabel();

    public abstract boolean isPinned();
}
