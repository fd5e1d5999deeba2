/*
 * A RequestManager subclass with no behaviour of its own; its constructor passes Glide, the
 * lifecycle, the tree node and the context straight through.
 */
package images;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/** The app's Glide request manager. */
public class RequestManagerImpl extends RequestManager {
    public RequestManagerImpl(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }
}
