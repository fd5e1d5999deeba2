/*
 * A content provider used only for its onCreate, which the platform runs when the app process
 * starts and before Application.onCreate, so the SDK has a context before any init call. It stores
 * the application context in AppContext if none is set yet, records the time with tag 0 and marks
 * InitTracker as provider-ready. Every data operation returns null or 0.
 */
package com.xiaomi.miglobaladsdk;

import app.finder.startup.AppContext;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.xiaomi.miglobaladsdk.internal.init.InitTracker;

/**
 * 用于在initsdk之前拿到context
 *
 */
public class SdkInitProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Only the first non-null context is kept, preferring the application context;
        // applicationInit applies the same rule.
        if (AppContext.context == null) {
            AppContext.context = (context == null || context.getApplicationContext() == null) ? context :
                    context.getApplicationContext();
        }

        //记录Provider初始化时间
        InitTracker.record(System.currentTimeMillis(), 0);

        //标记provider已就绪
        InitTracker.providerReady = true;
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        return null;
    }

    @Override
    public int delete(Uri uri, String str, String[] strArr) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String str, String[] strArr) {
        return 0;
    }

}
