package app.sources;

import android.content.Context;
import android.text.TextUtils;

import app.ai.TaskDispatcher;
import app.camera.compat.CompatHelper;
import app.search.config.AppHelper;
import app.search6.ResultCallback;
import app.search6.ViewFader;
import app.settings.SettingSearchTask;

import com.mi.appfinder.settings.bean.SettingsBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A local search source of the search manager, by kind: 1 = the settings shortcuts (the settings
 * database searched by SettingSearchTask, with its recall names in holder's CompatHelper), 0 = the
 * toggles (holder is the search config; the toggles themselves are shown by the result page, so
 * the source reports no results of its own).
 */
public final class AppSource implements ResultCallback {
    public final int kind;
    public Context context;
    public TaskDispatcher dispatcher;
    public Object holder;

    public AppSource(int kind) {
        this.kind = kind;
    }

    public void setup(Context context, TaskDispatcher dispatcher) {
        this.context = context;
        this.dispatcher = dispatcher;
        if (kind == 1) {
            holder = new CompatHelper("settings_recall", new AppHelper(11));
        }
    }

    /** The recall names of the settings shortcuts (kind 1), as SettingSearchTask reads them. */
    public Object getHelper() {
        return holder;
    }

    /** The settings that can be opened, each title once, in their order. */
    public static List<SettingsBean> filterResults(ArrayList<SettingsBean> settings) {
        List<SettingsBean> result = new ArrayList<>();
        HashSet<String> titles = new HashSet<>();
        for (SettingsBean bean : settings) {
            if (bean != null && !TextUtils.isEmpty(bean.intent) && titles.add(bean.title)) {
                result.add(bean);
            }
        }
        return result;
    }

    @Override
    public void deliverResults(int type, List<?> list, int position, ViewFader fader) {
        if (fader != null) {
            fader.reportResult(null);
        }
    }

    @Override
    public void openItem(Context context, String text, int position, ViewFader viewFader) {
        if (kind == 1 && dispatcher != null) {
            dispatcher.submit(new SettingSearchTask(this, text, position, viewFader));
        } else if (viewFader != null) {
            viewFader.reportResult(null);
        }
    }
}
