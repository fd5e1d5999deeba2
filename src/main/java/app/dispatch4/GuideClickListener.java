/*
 * Handles clicks on the guide and exit dialog buttons, with the action code picking the outcome.
 * Code 0 is the guide's decline button and opens the exit dialog; code 2 is an exit dialog button
 * that hides search, turns query mode off and finishes the activity. Codes 1 and 3 are the agree
 * buttons of the guide and exit dialogs: both record consent, start the SDK in query mode, show
 * search and then close both dialogs through the controller's release.
 */
package app.dispatch4;

import android.content.ContentResolver;
import android.provider.Settings;
import android.view.View;

import app.branch.BranchSearchComponent;
import app.finder.startup.AppContext;
import app.finder4.FinderSdkManager;
import app.finder5.AppFinder;
import app.finder5.FinderHolder;
import app.search.config2.FinderGlobalConfig;
import app.tagged.TaggedWrapper;
import app.tracking.PrivacyDialogTracker;

import com.mi.appfinder.common.bean.Auth;

public final class GuideClickListener implements View.OnClickListener {
    public final int action;
    public final GuideStateController controller;

    public GuideClickListener(GuideStateController guideStateController, int action) {
        this.action = action;
        this.controller = guideStateController;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                GuideStateController controller = this.controller;
                new PrivacyDialogTracker().trackClick(1);
                controller.showExitDialog();
                return;
            }
            case 1: {
                GuideStateController controller = this.controller;
                new PrivacyDialogTracker().trackClick(4);
                // Consent steps, repeated in the default branch: turn query mode on and store 1
                // under the privacy-record key in Settings.Global through the wrapped
                // ContentResolver.
                FinderGlobalConfig.setFinderQueryMode(true);
                TaggedWrapper taggedWrapper = TaggedWrapper.getInstance();
                String recordKey = "com.mi.finder.ui.home.".concat("branch_privacy_record");
                Settings.Global.putInt((ContentResolver) taggedWrapper.target, recordKey, 1);
                Auth auth = AppContext.auth;
                // The search component is registered only when an Auth is available; without one
                // the SDK is still initialised below.
                if (auth != null) {
                    boolean sdkInitialized = FinderSdkManager.initialized;
                    boolean finderReady = AppFinder.initialized;
                    FinderHolder.instance.addComponent(new BranchSearchComponent(), auth);
                }
                FinderSdkManager.queryMode = 2L;
                FinderSdkManager.init(controller.activity.getApplicationContext());
                controller.stateCallback.setSearchVisible(true);
                // release runs last, after search is made visible, stopping the video and
                // dismissing and dropping both dialogs.
                controller.release();
                return;
            }
            case 2: {
                GuideStateController controller = this.controller;
                controller.stateCallback.setSearchVisible(false);
                new PrivacyDialogTracker().trackClick(3);
                FinderGlobalConfig.setFinderQueryMode(false);
                controller.activity.finish();
                return;
            }
            default: {
                GuideStateController controller = this.controller;
                FinderGlobalConfig.setFinderQueryMode(true);
                TaggedWrapper taggedWrapper = TaggedWrapper.getInstance();
                String recordKey = "com.mi.finder.ui.home.".concat("branch_privacy_record");
                Settings.Global.putInt((ContentResolver) taggedWrapper.target, recordKey, 1);
                Auth auth = AppContext.auth;
                if (auth != null) {
                    boolean sdkInitialized = FinderSdkManager.initialized;
                    boolean finderReady = AppFinder.initialized;
                    FinderHolder.instance.addComponent(new BranchSearchComponent(), auth);
                }
                FinderSdkManager.queryMode = 2L;
                FinderSdkManager.init(controller.activity.getApplicationContext());
                controller.stateCallback.setSearchVisible(true);
                // Unlike code 1, the click is tracked only after the SDK is started, and with id
                // 2.
                new PrivacyDialogTracker().trackClick(2);
                controller.release();
                return;
            }
        }
    }
}
