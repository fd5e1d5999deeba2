/*
 * Holds a title and summary view with their container, and keeps visibility and enabled state in
 * step with the text set on them.
 */
package app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import app.anim.ViewAnimation;
import app.view.LabelTextView;

public final class TextBlockHolder {

    public Context context;
    public LinearLayout container;
    public LabelTextView summaryView;
    public LabelTextView titleView;
    public boolean keepSpace;
    public ViewAnimation animation;

    public final void updateTitle(CharSequence charSequence) {
        titleView.setText(charSequence);
        // An empty title is GONE and takes no space.
        titleView.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
    }

    public final void updateSummary(CharSequence charSequence) {
        summaryView.setText(charSequence);
        // An empty or null summary disables the whole container.
        container.setEnabled(!TextUtils.isEmpty(charSequence));
    }

    public final void setContainerVisibility(int i) {
        // With keepSpace set, every hide request becomes INVISIBLE, so the block keeps its layout
        // space; GONE is passed on only when keepSpace is false.
        if (!keepSpace || i == View.VISIBLE) {
            container.setVisibility(i);
        } else {
            container.setVisibility(View.INVISIBLE);
        }
    }

}
