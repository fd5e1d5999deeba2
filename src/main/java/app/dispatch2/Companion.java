package app.dispatch2;

import android.content.Context;

import app.finder.UserProfileTracker;

import kotlin.jvm.functions.Function1;

/** The factory a per-process holder makes its one object with (kind 5: the user profile tracker). */
public final class Companion implements Function1<Context, Object> {
    public final int kind;

    public Companion(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke(Context context) {
        return new UserProfileTracker(context.getApplicationContext());
    }
}
