package app.dialog2;

import app.dispatch4.GuideAction;

/**
 * What a CommonDialog is built with: its theme, an optional layout, how much it dims what is
 * behind it, and the action run when it is cancelled (the dialog also hands focus changes to it).
 */
public final class DialogParams {
    public int themeResId;
    public int layoutResId;
    public float dimAmount;
    public GuideAction cancelAction;
}
