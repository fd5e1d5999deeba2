/*
 * Click listener that opens its stored url through the view holder's openUrl, with false as the
 * second argument, and does this the same way for every type value.
 */
package app.fenvevik;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int type;
    public final NewsSportsViewHolder handler;
    public final String url;

    public ActionClickListener(NewsSportsViewHolder handler, String url, int type) {
        this.type = type;
        this.handler = handler;
        this.url = url;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (type) {
            case 0:
                this.handler.openUrl(this.url, false);
                return;
            default:
                this.handler.openUrl(this.url, false);
                return;
        }
    }
}
