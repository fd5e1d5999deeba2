/*
 * Chooses between two message layouts by level and, once layout mapping is done, sets the start
 * margin of the text container to 20.
 */
package miuix.flexible.template;

import layout.ContentLoader;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import miuix.flexible.R;

public class MessageTemplate extends AbstractAreaMappingTemplate {

    @Override
    public int getTemplateResId() {
        return getLevel() != 1 ?  R.layout.autolayout_message_medium_template : R.layout.autolayout_message_normal_template;
    }

    @Override
    public void onFinishInflate(@NonNull ViewGroup root) {
        super.onFinishInflate(root);
    }

    @Override
    public void onFinishLayoutMapping(ViewGroup cellContainer) {
        super.onFinishLayoutMapping(cellContainer);
        View textContainer = cellContainer.findViewById(R.id.text_container);
        // The cast needs text_container in the mapped layout with ContentLoader layout params; if
        // the view is missing or its params are another type, this line throws.
        ContentLoader layoutParams = (ContentLoader) textContainer.getLayoutParams();
        layoutParams.setMarginStart(20);
    }
}
