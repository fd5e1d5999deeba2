/*
 * Animatable property over an OverlayController's scroll progress for id 0. get reads progress,
 * and set passes the new float to onScroll, so animating the property moves the overlay. Any other
 * id reads null and ignores writes.
 */
package app.overlay;

import android.util.Property;

public final class OverlayProperty extends Property {
    public final int propertyId;

    public OverlayProperty(int i, Class cls, String str) {
        super(cls, str);
        this.propertyId = i;
    }

    public final Object get(Object obj) {
        switch (this.propertyId) {
            case 0:
                return ((OverlayController) obj).progress;
        }
        return null;
    }

    public final void set(Object obj, Object obj2) {
        switch (this.propertyId) {
            case 0:
                float floatValue = ((Float) obj2).floatValue();
                OverlayController overlayController = (OverlayController) obj;
                overlayController.onScroll(floatValue);
                return;
        }
    }
}
