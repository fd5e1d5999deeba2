/*
 * Animatable float property that reads and writes one of three animation values held on a
 * CarouselItem, chosen by kind. The animated object must be a CompoundButton, or the casts throw
 * ClassCastException; otherwise the object is not used.
 */
package app.slider;

import android.widget.CompoundButton;

import miuix.animation.property.FloatProperty;

public final class SliderProperty extends FloatProperty {
    public final int kind;
    public final CarouselItem slider;

    public SliderProperty(CarouselItem slider, int i) {
        // Kinds 1 and 2 get their own names; kind 0 falls through to SliderOffset.
        super(i == 1 ? "SliderScale" : i == 2 ? "MaskCheckedSlideBarAlpha" : "SliderOffset");
        kind = i;
        this.slider = slider;
    }

    @Override
    public final float getValue(Object object) {
        switch (kind) {
            case 0:
                CompoundButton compoundButton = (CompoundButton) object;
                // The offset is stored as an int, and setValue truncates, so writing 12.7 reads
                // back as 12.0.
                return ((float) slider.sliderOffset);

            case 1:
                compoundButton = (CompoundButton) object;
                return slider.sliderScale;

            default:
                compoundButton = (CompoundButton) object;
                return slider.maskCheckedSlideBarAlpha;
        }
    }

    @Override
    public final void setValue(Object object, float f) {
        switch (kind) {
            case 0:
                CompoundButton compoundButton = (CompoundButton) object;
                slider.sliderOffset = (int) f;
                // Only offset writes redraw the view here; scale and alpha writes call no
                // invalidate.
                slider.view.invalidate();
                return;

            case 1:
                compoundButton = (CompoundButton) object;
                slider.sliderScale = f;
                return;

            default:
                compoundButton = (CompoundButton) object;
                slider.maskCheckedSlideBarAlpha = f;
                return;
        }
    }

}
