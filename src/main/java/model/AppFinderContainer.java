package model;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;

import com.mi.appfinder.common.bean.FinderContainer;

import java.util.ArrayList;

/**
 * The card of one app's in-app results (container type 28): the app's component and icon, how to
 * open a suggestion in it, and the suggestions themselves in mElements.
 */
public class AppFinderContainer extends FinderContainer {
    public ComponentName component;
    public Drawable icon;
    public boolean pinned;
    public boolean showIcon;
    public String action;
    public String intentAction;
    public String intentData;

    /** component, under the name the NLP result parser sets it by. */
    public ComponentName getComponentName() {
        return component;
    }

    public void setComponentName(ComponentName componentName) {
        this.component = componentName;
    }

    public AppFinderContainer() {
        super(null, 28, new ArrayList());
    }
}
