// Stand-in for miuix's Folme animation library (not served by any registry): a view's animated
// properties.
package miuix.animation.property;

import android.view.View;

public abstract class ViewProperty extends FloatProperty<View> {
    public static final ViewProperty ALPHA = new ViewProperty("alpha") {
        public float getValue(View v) { return v.getAlpha(); }
        public void setValue(View v, float f) { v.setAlpha(f); }
    };
    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        public float getValue(View v) { return v.getScaleX(); }
        public void setValue(View v, float f) { v.setScaleX(f); }
    };
    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        public float getValue(View v) { return v.getScaleY(); }
        public void setValue(View v, float f) { v.setScaleY(f); }
    };
    public static final ViewProperty TRANSLATION_X = new ViewProperty("translationX") {
        public float getValue(View v) { return v.getTranslationX(); }
        public void setValue(View v, float f) { v.setTranslationX(f); }
    };
    public static final ViewProperty TRANSLATION_Y = new ViewProperty("translationY") {
        public float getValue(View v) { return v.getTranslationY(); }
        public void setValue(View v, float f) { v.setTranslationY(f); }
    };

    public ViewProperty(String name) {
        super(name);
    }
}
