/*
 * Lazily creates the Room dialogue database inside a coroutine and caches it in the static field
 * ImageUtils.dialogueDb. invoke builds a fresh instance through create and runs invokeSuspend at
 * once with Unit. invokeSuspend finishes without suspending and returns Unit. When dialogueDb is
 * already set, nothing is built, so later runs reuse the database from the first one.
 */
package app.altefen;

import android.content.Context;

import androidx.room.RoomDatabase;
import androidx.room.Room;

import kotlin.Unit;
import app.image.ImageUtils;
import app.settings.SettingsDbCallback;
import app.util5.CommonUtils;

import com.mi.ai.search.business.answers.database.AlteFenDialogueDB;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine body that opens the "altefen.db" Room database and stores it in
 * ImageUtils.dialogueDb.
 */
public final class DatabaseInitializer extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Context appContext;

   public DatabaseInitializer(Context appContext, Continuation completion) {
      super(2, completion);
      this.appContext = appContext;
   }

   @Override
   public final Object invoke(Object coroutineScope, Object completion) {
      // Each call gets a new instance that carries the captured context and its own continuation,
      // as the coroutine machinery expects.
      DatabaseInitializer initializer = (DatabaseInitializer) this.create((CoroutineScope) coroutineScope, (Continuation) completion);
      Unit unit = Unit.INSTANCE;
      initializer.invokeSuspend(unit);
      return unit;
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      return new DatabaseInitializer(this.appContext, completion);
   }

   @Override
   public final Object invokeSuspend(Object $result) {
      CoroutineSingletons coroutineSuspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwOnFailure($result);
      if (ImageUtils.dialogueDb == null) {
         RoomDatabase.Builder<AlteFenDialogueDB> builder = Room.databaseBuilder(this.appContext, AlteFenDialogueDB.class, "altefen.db");
         // Allowing main-thread queries means Room will not reject DAO calls made on the UI thread
         // for this database.
         builder.allowMainThreadQueries();
         SettingsDbCallback callback = new SettingsDbCallback(1);
         builder.addCallback(callback);
         ImageUtils.dialogueDb = builder.build();
      }

      return Unit.INSTANCE;
   }
}
