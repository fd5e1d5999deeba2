/*
 * Handles the confirm button of privacy dialogs in two ways, chosen by type. Type 0 records
 * agreement to global search, turns on tracking and saves the personalized-service choice from the
 * checkbox. Once the agreement counts as accepted, it also starts the search engine and refreshes
 * the search UI, and then it dismisses the dialog. Any other type refreshes settings in the
 * background: it needs a network connection, launches a settings-update coroutine on the IO
 * dispatcher and, when a startup UpdateTask exists, shows a progress dialog while that task runs
 * on the disk IO pool.
 */
package app.privacy;

import app.async.DispatchFunction;
import app.cache.base.PrivacyClickEvent;
import app.finder5.AppFinder;
import app.finder.holder.StartupStateHolder;
import app.finder5.FinderHolder;
import app.finder.startup.AppContext;
import app.finder.startup.UpdateTask;
import app.overlay.SearchUtils;
import app.search.config2.SearchPrefs;
import app.search.settings.PrivacySettingsFragment;
import app.search.settings.SettingsUpdateBlock;
import app.search.ui.TaskRunnable;
import app.search.ui.UiController;
import app.search.util.CommonUtils;
import app.tasks.BackgroundTask;
import app.thread2.ThreadPools;
import app.tracking.OneTrackReportHelper;
import app.tracking.OneTrackState;
import app.tracking.ReporterRegistry;
import app.ads2.MediationComponent;
import ads.columbus.ColumbusAdComponent;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.mi.appfinder.common.bean.Auth;
import com.mi.appfinder.ui.globalsearch.SearchContainerView;

import java.text.NumberFormat;
import java.util.HashSet;


/**
 * Dialog click handler whose type picks the action; input and value are cast per type: 0 a
 * CheckBox and UiController, any other a Context and PrivacySettingsFragment.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object input;
    public final Object value;

    public ConfirmClickListener(int type, Object input, Object value) {
        this.type = type;
        this.input = input;
        this.value = value;
    }

    /**
     * Fixes type 0; the DispatchFunction argument is not kept.
     */
    public ConfirmClickListener(CheckBox input, UiController value, DispatchFunction dispatchFunction) {
        this.type = 0;
        this.input = input;
        this.value = value;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (type) {
            case 0:
                {
                    SearchPrefs.getPrefs().putBoolean("need_show_guide_page", false);
                    SearchPrefs.getPrefs().putInt(0, "pref_disagree_count");
                    SearchPrefs.getPrefs().putBoolean("revoke_global_search", false);
                    // The agree time is saved as milliseconds since the epoch under
                    // timestamp_agree_global_search.
                    long currentTimeMillis = System.currentTimeMillis();
                    CommonUtils.getLogger().putLong(currentTimeMillis, "timestamp_agree_global_search");
                    HashSet recommendEvents = OneTrackState.recommendEvents;
                    // Tracking is initialized and the global reportEnabled flag is set before the
                    // agree click is tracked at the end.
                    OneTrackReportHelper.initOneTrack();
                    ReporterRegistry.reportEnabled = true;
                    // The checkbox state becomes the about_personalized_service switch, whether or
                    // not the agreement counts as accepted below.
                    SearchPrefs.putSwitch("about_personalized_service", ((CheckBox) this.input).isChecked());
                    UiController uiController = (UiController) this.value;
                    // Engine start and UI refresh run only when the stored agreement is accepted.
                    // In either case the dialog is still dismissed and the agree click tracked
                    // afterwards.
                    if (SearchPrefs.isAgreementAccepted()) {
                        uiController.initEngine();
                        boolean finderEnabled = AppFinder.initialized;
                        Auth auth = AppContext.auth;
                        // The two ad components are added to the shared finder only when an Auth
                        // is available.
                        if (auth != null) {
                            AppFinder finderHolder = FinderHolder.instance;
                            finderHolder.addComponent(new MediationComponent(), auth);
                            finderHolder.addComponent(new ColumbusAdComponent(), auth);
                        }
                        SearchContainerView searchContainerView = uiController.searchContainer;
                        searchContainerView.showInitial();
                        searchContainerView.refreshEngine();
                        uiController.scheduleSettingsUpdate();
                        uiController.onSearchStarted();
                        // TaskRunnable(uiController, 3) is posted on the search container to run
                        // 500 ms later, after the container has been refreshed and the search
                        // started.
                        uiController.searchContainer.postDelayed(new TaskRunnable(uiController, 3), 500L);
                    }
                    dialogInterface.dismiss();
                    int eventType = PrivacyClickEvent.type;
                    SearchUtils.trackPrivacyAgreeClick(1);
                    return;
                }
            default:
                {
                    int none = PrivacySettingsFragment.NONE;
                    Context context = (Context) this.input;
                    // Without a connection, the user sees a short toast and nothing else starts.
                    if (!com.bumptech.glide.c_2.isInternetAvailable(context)) {
                        CharSequence text = context.getResources().getText(2131952595);
                        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
                    } else {
                        UpdateTask updateTask = (UpdateTask) StartupStateHolder.get();
                        // The settings-update coroutine is launched on the IO dispatcher whether
                        // or not an UpdateTask exists.
                        CoroutineLauncher.launch(GlobalScope.INSTANCE, Dispatchers.getIO(), null, new SettingsUpdateBlock(2, null), 2);
                        if (updateTask != null) {
                            Fragment privacySettingsFragment = (PrivacySettingsFragment) this.value;
                            FragmentActivity activity = privacySettingsFragment.getActivity();
                            String string = privacySettingsFragment.getString(2131952093);
                            ProgressDialog progressDialog = new ProgressDialog(activity);
                            NumberFormat.getPercentInstance().setMaximumFractionDigits(0);
                            progressDialog.setTitle("");
                            // The message comes from the fragment's string resource under an empty
                            // title.
                            progressDialog.setMessage(string);
                            progressDialog.setIndeterminate(false);
                            // The dialog cannot be cancelled while show() runs. Afterwards the
                            // back key may cancel it, but touches outside still do not close it.
                            progressDialog.setCancelable(false);
                            progressDialog.setOnCancelListener(null);
                            progressDialog.show();
                            progressDialog.setCancelable(true);
                            progressDialog.setCanceledOnTouchOutside(false);
                            // The UpdateTask, the shown dialog and the activity go to a
                            // BackgroundTask on the disk IO executor, so the work stays off the
                            // main thread.
                            ThreadPools.diskIO.execute(new BackgroundTask(updateTask, progressDialog, activity, 9));
                        }
                    }
                    return;
                }
        }
    }
}
