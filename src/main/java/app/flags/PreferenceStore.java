/*
 * Holds a context and a shared-preferences file name, and opens that file and an editor for it
 * lazily. The first constructor names the file after the package; the second copies fields from a
 * zzdl value. getEditor relies on getPreferences, and the enabled flag decides whether one editor
 * is reused.
 */
package app.flags;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;

import com.google.android.gms.common.internal.Preconditions;

import com.google.android.gms.internal.measurement.zzdl;

public final class PreferenceStore {
    public final Context context;
    public String prefsName;
    public Object prefs;
    public Object editor;
    public boolean enabled;

    public Object initialValue;
    public long timestamp;
    public Object settings;
    public Comparable sortKey;
    public Object defaultEnabled;

    public PreferenceStore(Context context) {
        this.timestamp = 0L;
        this.context = context;

        String name = context.getPackageName();
        // A package a.b yields the file a.b_preferences; enabled stays false here, so getEditor
        // hands out a new editor on each call.
        this.prefsName = name + "_preferences";
        this.prefs = null;

    }

    public PreferenceStore(Context context, zzdl config, Long initial) {
        this.enabled = true;

        Preconditions.checkNotNull(context);
        Context appCtx = context.getApplicationContext();
        Preconditions.checkNotNull(appCtx);

        this.context = appCtx;
        this.initialValue = initial;

        if (config != null) {
            this.settings = config;

            this.prefsName = config.l;
            this.prefs = config.k;
            this.editor = config.j;
            this.enabled = config.i;
            this.timestamp = config.h;
            this.sortKey = config.n;

            BaseBundle bundle = config.m;
            if (bundle != null) {
                // Bundle.getBoolean returns true when the key is absent; without a bundle
                // defaultEnabled stays null.
                defaultEnabled = bundle.getBoolean("dataCollectionDefaultEnabled", true);
            }
        }


    }

    /**
     * Opens the file once and caches it.
     */
    public SharedPreferences getPreferences() {
        SharedPreferences prefs = (SharedPreferences) this.prefs;
        if (prefs == null) {
            String prefsName2 = this.prefsName;
            this.prefs = this.context.getSharedPreferences(prefsName2, Context.MODE_PRIVATE);
        }
        return (SharedPreferences) this.prefs;
    }

    public SharedPreferences.Editor getEditor() {
        if (!this.enabled) {
            // A disabled store gives a fresh editor on every call, so edits on one are not seen
            // through another until applied or committed.
            return getPreferences().edit();
        }
        SharedPreferences.Editor editor = (SharedPreferences.Editor) this.editor;
        // An enabled store keeps one editor, so all callers share its pending changes until apply
        // or commit.
        if (editor == null) {
            SharedPreferences pref = getPreferences();
            SharedPreferences.Editor editor2 = pref.edit();
            this.editor = editor2;
        }
        return (SharedPreferences.Editor) this.editor;
    }

}
