/*
 * Coroutine body that builds the Room settings database in one pass without suspending, so invoke
 * returns only after the database object exists. Each run builds a fresh instance and overwrites
 * the shared static reference.
 */
package app.settings;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.util5.CommonUtils;

import com.mi.appfinder.settings.SettingsDataBase;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/** Builds the settings database and stores it in {@link SettingDbManager}. */
public final class DatabaseInitCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public DatabaseInitCoroutine(Context context, Continuation continuation) {
        // Arity 2 matches the scope and continuation arguments that invoke receives.
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new DatabaseInitCoroutine(this.context, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // create binds a new instance to the given continuation, and calling invokeSuspend
        // directly then does the whole build before Unit is returned.
        DatabaseInitCoroutine coroutine = (DatabaseInitCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CommonUtils.throwOnFailure(obj);
        RoomDatabase.Builder<SettingsDataBase> builder = Room.databaseBuilder(this.context, SettingsDataBase.class, "setting.db");
        // Permits queries on the main thread, which Room otherwise rejects with an exception.
        builder.allowMainThreadQueries();
        SettingsDbCallback callback = new SettingsDbCallback(0);
        builder.addCallback(callback);
        SettingDbManager.database = builder.build();
        return Unit.INSTANCE;
    }
}
