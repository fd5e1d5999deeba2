/*
 * Animatable float property that reads and writes a plain field on its target, chosen by kind: 0
 * is a PopupAnimState's scale, 1 its cornerRadius, and any other value an ImeAnimState's offset.
 * The animation library drives targets through getValue and setValue, so each target must be of
 * the type its kind expects or the cast throws.
 */
package app.popup;

import app.dialog.ImeAnimState;
import miuix.animation.property.ValueProperty;

public final class PopupFieldProperty extends ValueProperty {
    public final int kind;

    /**
     * The single-argument form always maps to the scale field.
     */
    public PopupFieldProperty(String str) {
        super(str);
        this.kind = 0;
    }

    /**
     * The float goes to the base class unchanged, and the int picks the field.
     */
    public PopupFieldProperty(String str, float f, int i) {
        super(str, f);
        this.kind = i;
    }

    @Override // miuix.animation.property.ValueProperty
    public final float getValue(Object obj) {
        switch (this.kind) {
            case 0:
                return ((PopupAnimState) obj).scale;
            case 1:
                return ((PopupAnimState) obj).cornerRadius;
            default:
                return ((ImeAnimState) obj).offset;
        }
    }

    @Override // miuix.animation.property.ValueProperty
    public final void setValue(Object obj, float f) {
        switch (this.kind) {
            case 0:
                ((PopupAnimState) obj).scale = f;
                return;
            case 1:
                ((PopupAnimState) obj).cornerRadius = f;
                return;
            default:
                ((ImeAnimState) obj).offset = f;
                return;
        }
    }
}
