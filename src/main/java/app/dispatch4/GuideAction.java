/*
 * Action the guide controller installs as cancel or back handler on its dialogs, chosen by code:
 * code 1 backs out of the guide dialog, and any other code dismisses the exit dialog if one
 * exists.
 */
package app.dispatch4;

import app.tracking.PrivacyDialogTracker;

public final class GuideAction {
    public final GuideStateController controller;
    public final int action;

    public GuideAction(GuideStateController guideStateController, int action) {
        this.action = action;
        this.controller = guideStateController;
    }

    public void execute() {
        switch (this.action) {
            case 1: {
                GuideStateController controller = this.controller;
                new PrivacyDialogTracker().trackClick(5);
                // videoPrepared is set when the guide dialog is built, so the first back press
                // shows the exit dialog and clears it, and a later one finishes the activity.
                if (controller.videoPrepared) {
                    controller.showExitDialog();
                    controller.videoPrepared = false;
                } else {
                    controller.activity.finish();
                }
                break;
            }
            default:
                if (this.controller.exitDialog != null) {
                    this.controller.exitDialog.dismiss();
                }
                break;
        }
    }
}
