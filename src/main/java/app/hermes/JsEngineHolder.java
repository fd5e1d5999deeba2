package app.hermes;

import android.app.Activity;

import android.content.Context;

import java.io.File;

import app.dialog2.CommonDialog;
import app.feed.SearchResultTask;
import app.finder.json.MultiImageHolder;
import app.registry.BeltHolder;
import app.thread2.ThreadPools;
import observers.Observer;
import app.dialog2.DialogParams;
import app.host.PluginHost;
import app.search.base.AdClickListener;
import app.search.expression.TaggedHolder;
import logging.Logger;

/**
 * One holder class that serves several roles picked by kind. Built from an Activity it is the
 * CommonDialog builder: callers fill params, then createDialog() makes the dialog. Built with no
 * argument it is the Hermes script engine, a native engine that cannot run here: it reports itself
 * unavailable and does nothing. Kind 16 is the click listener of a zero-page native ad.
 */
public class JsEngineHolder implements PluginHost, AdClickListener, Observer {
    public final int kind;
    public final Object target;
    public final Object params;

    public JsEngineHolder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
        this.params = null;
    }

    public JsEngineHolder() {
        this(null, 0);
    }

    public JsEngineHolder(Activity activity) {
        this.kind = 0;
        this.target = activity;
        this.params = new DialogParams();
    }

    /**
     * Builds the dialog from params: its theme and dim amount, the layout as its content when one
     * is set, and cancelling runs the cancel action.
     */
    public CommonDialog createDialog() {
        DialogParams dialogParams = (DialogParams) params;
        Activity activity = (Activity) target;
        CommonDialog dialog = new CommonDialog(activity, dialogParams.themeResId, dialogParams);
        dialog.setOwnerActivity(activity);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setDimAmount(dialogParams.dimAmount);
        }
        if (dialogParams.layoutResId != 0) {
            dialog.setContentView(dialogParams.layoutResId);
        }
        if (dialogParams.cancelAction != null) {
            dialog.setOnCancelListener(d -> dialogParams.cancelAction.execute());
        }
        return dialog;
    }

    /**
     * Kind 19 is the global search's result callback (target: its BranchSearchTask): each result
     * goes to SearchResultTask mode 2 on the serial executor.
     */
    @Override
    public void onResult(MultiImageHolder result) {
        ThreadPools.serialExecutor.execute(new SearchResultTask(2, new BeltHolder(target, kind), result));
    }

    @Override
    public void onAdClicked() {
        if (kind == 16) {
            Logger.info("ResultAdapter", "zero page ad clicked: " + target);
        }
    }

    @Override
    public void initialize(Context context, TaggedHolder manager) {
    }

    @Override
    public void loadFrom(File cacheDir) {
    }

    @Override
    public void openUrl(Context context, String quickUrl) {
    }

    @Override
    public String format(String format, Object... args) {
        return "";
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
