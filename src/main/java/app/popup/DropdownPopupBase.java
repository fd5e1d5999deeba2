/*
 * Abstract layer over BasePopupWindow that declares no members.
 */
package app.popup;

public abstract class DropdownPopupBase extends BasePopupWindow {
}
