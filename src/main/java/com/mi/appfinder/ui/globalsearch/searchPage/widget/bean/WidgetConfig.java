/*
 * Holds one remote widget config entry, whose fields Gson fills by name, with toString formatting
 * it for log output.
 */
package com.mi.appfinder.ui.globalsearch.searchPage.widget.bean;

import androidx.annotation.NonNull;

public class WidgetConfig {
    public String widget;
    public String pkg;
    /**
     * WidgetManager counts only the value 1 as enabled; an absent field leaves the default 0.
     */
    public int enable;

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WidgetConfig{");
        sb.append("widgetId='").append(widget).append('\'');
        sb.append(", pkg='").append(pkg).append('\'');
        sb.append(", enable=").append(enable);
        sb.append('}');
        return sb.toString();
    }
}
