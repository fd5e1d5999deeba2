/*
 * Image holder bound to one FinderEntity that gates launching on the entity's kind. When the
 * entity is a BranchFinderEntity, the package check, component launch and launch as a user all
 * return false without reaching the superclass. For any other entity they delegate to
 * MultiImageHolder.
 */
package app.finder4;

import app.branch.BranchFinderEntity;
import app.finder.json.MultiImageHolder;

import android.content.Intent;
import android.os.UserHandle;
import android.widget.ImageView;

import com.mi.appfinder.common.bean.FinderEntity;

public final class EntryViewHolder extends MultiImageHolder {
    public final FinderEntity entry;

    public EntryViewHolder(ImageView imageView, FinderEntity entry) {
        super(imageView, 14, (byte) 0);
        this.entry = entry;
    }

    public EntryViewHolder(FinderEntity entry, ImageView imageView, int i) {
        super(imageView, 0);
        this.entry = entry;
    }

    @Override
    public final boolean isAllowedPackage(String targetPackage) {
        FinderEntity entry = this.entry;
        if (entry instanceof BranchFinderEntity) {
            return false;
        }

        // The superclass result is discarded here; any non-Branch entry reports true.
        super.isAllowedPackage(targetPackage);
        return true;

    }

    @Override
    public final void refresh() {
        FinderEntity entry = this.entry;

        boolean isBranch = entry instanceof BranchFinderEntity;
    }

    @Override
    public final boolean launchComponent(String targetPackage, String destId, String accId) {
        FinderEntity entry = this.entry;
        if (entry instanceof BranchFinderEntity) {
            return false;
        }


        // As with the package check, the superclass result is not used and non-Branch entries
        // report true.
        super.launchComponent(targetPackage, destId, accId);
        return true;

    }

    @Override
    public final boolean startActivityAsUser(String targetPackage, Intent intent, String destId, UserHandle userHandle) {
        FinderEntity entry = this.entry;
        if (entry instanceof BranchFinderEntity) {
            return false;
        }

        // Unlike the other two checks, this one passes the superclass result through.
        return super.startActivityAsUser(targetPackage, intent, destId, userHandle);



    }
}
