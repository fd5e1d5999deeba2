/*
 * Abstract PopupWindow subtype that declares no members of its own.
 */
package app.popup;

import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
}
