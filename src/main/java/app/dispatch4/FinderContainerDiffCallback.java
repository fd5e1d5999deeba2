/*
 * Tells DiffUtil how two lists of FinderContainer items differ, identifying items by container
 * type alone and comparing contents with equals.
 */
package app.dispatch4;

import androidx.recyclerview.widget.DiffUtil;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.List;

public final class FinderContainerDiffCallback extends DiffUtil.Callback {
    public final List oldList;
    public final List newList;

    public FinderContainerDiffCallback(List oldList, List newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public final boolean areContentsTheSame(int oldPosition, int newPosition) {
        if (((FinderContainer) this.newList.get(newPosition)).mContainerType == 26) {
            return false;
        }
        return ((FinderContainer) this.oldList.get(oldPosition)).equals(this.newList.get(newPosition));
    }

    @Override
    public final boolean areItemsTheSame(int oldPosition, int newPosition) {
        // New items of container type 26 never count as the same item, so DiffUtil reports them as
        // removed and re-inserted on every diff instead of kept or moved.
        if (((FinderContainer) this.newList.get(newPosition)).mContainerType == 26) {
            return false;
        }
        // Identity is only the type, so two containers sharing a type at different positions still
        // match each other.
        return ((FinderContainer) this.oldList.get(oldPosition)).mContainerType == ((FinderContainer) this.newList.get(newPosition)).mContainerType;
    }

    @Override
    public final int getNewListSize() {
        List list = this.newList;
        // A null new list counts as empty.
        return list == null ? 0 : list.size();
    }

    @Override
    public final int getOldListSize() {
        return this.oldList.size();
    }
}
