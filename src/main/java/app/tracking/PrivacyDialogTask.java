/*
 * Runnable that adds privacy dialog fields to a PrivacyDialogTracker and publishes it. Kind 0
 * records privacy_dialog_show and any other kind records privacy_dialog_click; both also record
 * privacy_dialog_source from the tracker.
 */
package app.tracking;

import java.util.HashMap;

public final class PrivacyDialogTask implements Runnable {

    public final int kind;
    public final PrivacyDialogTracker tracker;
    public final int param;

    public PrivacyDialogTask(PrivacyDialogTracker tracker, int updateType, int param) {
        // The arguments cross over: the third becomes kind and the second becomes the reported
        // param. For example, trackClick(5) yields kind 1 and privacy_dialog_click 5.
        this.kind = param;
        this.tracker = tracker;
        this.param = updateType;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                PrivacyDialogTracker tracker = this.tracker;
                ((HashMap) tracker.getSecondary()).put("privacy_dialog_source", tracker.source);
                ((HashMap) tracker.getSecondary()).put("privacy_dialog_show", Integer.valueOf(this.param));
                SuggestionLoader.updateOnMainThread(tracker, true, false, 2);
                return;
            }
            default: {
                PrivacyDialogTracker tracker = this.tracker;
                ((HashMap) tracker.getSecondary()).put("privacy_dialog_source", tracker.source);
                ((HashMap) tracker.getSecondary()).put("privacy_dialog_click", Integer.valueOf(this.param));
                SuggestionLoader.updateOnMainThread(tracker, true, false, 2);
                return;
            }
        }
    }
}
