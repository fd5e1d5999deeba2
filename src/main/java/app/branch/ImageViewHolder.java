/*
 * Holds one image view together with the entity it shows and the launch handler for clicks; the
 * same view is also handed to the ResourceHolder parent.
 */
package app.branch;

import app.rewarded.impl.ResourceHolder;

import android.widget.ImageView;

import app.search.base.PackageLaunchHandler;

public final class ImageViewHolder extends ResourceHolder {

    public final BranchFinderEntity presenter;

    public final PackageLaunchHandler clickListener;

    public final ImageView imageView;

    public ImageViewHolder(
            BranchFinderEntity branchfinderentity,
            ImageView imageview,
            PackageLaunchHandler packagelaunchhandler) {
        super(imageview);
        presenter = branchfinderentity;
        imageView = imageview;
        clickListener = packagelaunchhandler;
    }
}
