/*
 * Shows a consent guide while the state is GUIDE_STATE and tears it down on any other state. The
 * guide dialog, the exit dialog and the looping VideoView are built lazily on first need and kept
 * in fields, which GuideClickListener and GuideAction read and change through this controller.
 * release dismisses and nulls both dialogs so the next GUIDE_STATE rebuilds them, and a non-guide
 * state also drops the video view. Dialog shows are tracked on a serial executor.
 */
package app.dispatch4;

import app.search.config2.SearchPrefs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import app.accessibility.KindAccessibilityDelegate;
import app.dialog2.CommonDialog;
import app.dialog2.DialogParams;
import app.finder4.FinderStateManager;
import app.hermes.JsEngineHolder;
import app.image.ImageUtils;
import logging.Logger;
import app.search.util.CommonUtils;
import app.tagged.TaggedWrapper;
import app.thread2.ThreadPools;
import app.tracking.PrivacyDialogTask;
import app.tracking.PrivacyDialogTracker;

import com.mi.appfinder.ui.drawer.FinderActivity;
import com.mi.appfinder.ui.drawer.control.state.StateGuideController;

public final class GuideStateController extends StateHandler {
    public CommonDialog guideDialog;
    public CommonDialog exitDialog;
    public VideoView videoView;
    /**
     * Set true when the guide dialog is built and cleared by GuideAction code 1; it decides
     * whether back shows the exit dialog or finishes the activity.
     */
    public boolean videoPrepared;
    public View guideView;
    public final FinderActivity activity;
    public final FinderStateManager stateCallback;

    public GuideStateController(FinderActivity activity, FinderStateManager stateCallback) {
        this.activity = activity;
        this.stateCallback = stateCallback;
    }

    /** Fills the text view with the formatted policy links and removes their underlines. */
    public static void setLinkText(TextView view, int textResId) {
        // The resource's format placeholders receive the two policy addresses in order, and the
        // result is parsed as HTML.
        view.setText(Html.fromHtml(String.format(view.getContext().getApplicationContext().getResources().getString(textResId),
                "https://branch.io/discovery-policies/", "https://branch.io/discovery-policies/privacy-policy/"), 0));
        view.setMovementMethod(LinkMovementMethod.getInstance());
        // The span covering the whole text is added only when the text is Spannable; otherwise
        // links keep their default underline.
        if (view.getText() instanceof Spannable) {
            Spannable text = (Spannable) view.getText();
            text.setSpan(new StateGuideController.NoUnderlineSpan(), 0, text.length(), 17);
        }
    }

    @Override
    public final void onStateChanged(BranchState state) {
        if (state == BranchState.GUIDE_STATE) {
            FinderActivity act = this.activity;
            // Skips everything for a missing, finishing or destroyed activity.
            if (act != null && !act.isFinishing() && !act.isDestroyed()) {
                // Build the guide dialog once; it is reused until release clears the field.
                if (this.guideDialog == null) {
                    View view = View.inflate(act, 2131624029, null);
                    this.guideView = view;
                    view.setAccessibilityPaneTitle(view.getContext().getString(2131951830));
                    JsEngineHolder dialogBuilder = new JsEngineHolder(act);
                    DialogParams params = (DialogParams) dialogBuilder.params;
                    params.dimAmount = 0.6F;
                    params.themeResId = 2132017543;
                    params.cancelAction = new GuideAction(this, 0);
                    this.guideDialog = dialogBuilder.createDialog();
                    this.guideDialog.setContentView(this.guideView);
                    // Armed here so the first back press on the guide offers the exit dialog.
                    this.videoPrepared = true;
                    View agreeButton = this.guideView.findViewById(2131427464);
                    View declineButton = this.guideView.findViewById(2131428655);
                    TextView policyText = (TextView) this.guideView.findViewById(2131428657);
                    // Called before show, so this call sets up the VideoView while startVideo's
                    // showing check keeps it from playing yet.
                    setupVideo(this.guideView);
                    setLinkText(policyText, 2131951857);
                    declineButton.setOnClickListener(new GuideClickListener(this, 0));
                    declineButton.setAccessibilityDelegate(new KindAccessibilityDelegate(5));
                    agreeButton.setOnClickListener(new GuideClickListener(this, 1));
                    agreeButton.setAccessibilityDelegate(new KindAccessibilityDelegate(6));
                    this.guideDialog.backListener = new GuideAction(this, 1);
                }
                // Show only if hidden, so repeated GUIDE_STATE events neither re-show nor
                // re-count.
                if (!this.guideDialog.isShowing()) {
                    Logger.info("GuideStateController", "show GuideDialog");
                    this.guideDialog.show();
                    // While the global setting_finder_query flag reads false, each show increments
                    // the stored show count (0 becomes 1 on the first show) and stores the current
                    // time.
                    if (!TaggedWrapper.getInstance().getGlobalFlag("setting_finder_query", true, true)) {
                        long count = ((SharedPreferences) SearchPrefs.getPrefs().payload).getLong("branch_guide_show_times_0x10003", 0L) + 1L;
                        Logger.info("FinderConfig", "setBranchGuideShowCount():" + count);
                        SearchPrefs.getPrefs().putLong(count, "branch_guide_show_times_0x10003");
                        long currentTimeMillis = System.currentTimeMillis();
                        SearchPrefs.getPrefs().putLong(currentTimeMillis, "branch_guide_show_time_0x10002");
                    }
                    PrivacyDialogTracker tracker = new PrivacyDialogTracker();
                    ThreadPools.serialExecutor.execute(new PrivacyDialogTask(tracker, 1, 0));
                }
            }
        } else {
            // Any other state closes the dialogs; the VideoView is then dropped after a GC
            // request, so the next setupVideo looks it up again in the new view tree.
            release();
            if (this.videoView != null) {
                Runtime.getRuntime().gc();
                this.videoView = null;
            }
        }
    }

    public final void release() {
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.stopPlayback();
        }
        Dialog gui = this.guideDialog;
        if (gui != null && gui.isShowing()) {
            this.guideDialog.dismiss();
        }
        Dialog exit = this.exitDialog;
        if (exit != null && exit.isShowing()) {
            this.exitDialog.dismiss();
        }
        // Nulling both fields forces the next GUIDE_STATE or showExitDialog to build fresh
        // dialogs; videoView is kept.
        this.guideDialog = null;
        this.exitDialog = null;
    }

    public final void setupVideo(View trees) {
        if (trees == null) {
            return;
        }
        // The VideoView is configured once; later calls only try to start it.
        if (this.videoView == null) {
            this.videoView = (VideoView) trees.findViewById(2131429049);
            // Placeholder background shown until VideoInfoListener clears it when rendering
            // starts.
            this.videoView.setBackgroundResource(2131231066);
            Context ctx = this.videoView.getContext();
            // Dark mode picks one raw video resource and light mode the other, addressed by an
            // android.resource URI built from the package name.
            int videoResId = ImageUtils.isDarkMode(ctx) ? 2131886081 : 2131886080;
            String videoPath = "android.resource://" + ctx.getPackageName() + "/" + videoResId;
            this.videoView.setVideoPath(videoPath);
            this.videoView.setFocusable(true);
            this.videoView.setOnPreparedListener(new VideoPreparedListener(this));
        }
        startVideo();
    }

    public final void startVideo() {
        // Does nothing unless the guide dialog is showing, the VideoView exists and it is not
        // already playing.
        if (this.guideDialog == null || !this.guideDialog.isShowing() || this.videoView == null || this.videoView.isPlaying()) {
            return;
        }
        this.videoView.setBackgroundResource(2131231066);
        try {
            this.videoView.start();
            this.videoView.resume();
            Logger.debug("GuideStateController", "video start and resume play");
        } catch (Exception ex) {
            Logger.error("GuideStateController", "exception: " + ex.getMessage());
        }
    }

    public final void showExitDialog() {
        FinderActivity act = this.activity;
        if (act == null || act.isFinishing() || act.isDestroyed()) {
            return;
        }
        // Built once and kept until release; touches outside cannot cancel it.
        if (this.exitDialog == null) {
            JsEngineHolder dialogBuilder = new JsEngineHolder(act);
            DialogParams params = (DialogParams) dialogBuilder.params;
            params.layoutResId = 2131624014;
            params.dimAmount = 0.6F;
            params.themeResId = 2132017485;
            params.cancelAction = new GuideAction(this, 2);
            this.exitDialog = dialogBuilder.createDialog();
            this.exitDialog.setCanceledOnTouchOutside(false);

            CommonDialog d = this.exitDialog;
            // Back on the exit dialog runs GuideAction code 3, which dismisses it.
            d.backListener = new GuideAction(this, 3);

            View dialogView = d.contentView;
            // Code 2 declines and finishes the activity; code 3 on the agree button accepts like
            // the guide's agree.
            dialogView.findViewById(2131427698).setOnClickListener(new GuideClickListener(this, 2));
            dialogView.findViewById(2131427464).setOnClickListener(new GuideClickListener(this, 3));

            TextView view = (TextView) dialogView.findViewById(2131427927);
            setLinkText(view, 2131951852);
        }
        // Each actual show, not each call, posts a tracking task with id 2.
        if (!this.exitDialog.isShowing()) {
            this.exitDialog.show();
            PrivacyDialogTracker tracker = new PrivacyDialogTracker();
            ThreadPools.serialExecutor.execute(new PrivacyDialogTask(tracker, 2, 0));
        }
    }
}
