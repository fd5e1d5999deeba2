/*
 * Runs as a suspend block that receives a coroutine scope and launches a StoreSourcesTask in it
 * for a captured repository and SourceConfig. create copies both captures into a fresh instance
 * and stores the scope on that copy. invoke chains create and invokeSuspend, so the launcher's
 * result goes straight back to the caller. No work happens until invoke is called with a scope.
 */
package app.flow;

import app.channels.SourceConfig;
import app.channels.SourceRepository;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StoreSourcesJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Holds the scope passed to create. invokeSuspend casts it to CoroutineScope.
    */
   public Object scope;
   public final SourceRepository repository;
   public final SourceConfig config;

   public StoreSourcesJob(SourceRepository repository, Continuation completion, SourceConfig config) {
      super(2, completion);
      this.repository = repository;
      this.config = config;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      StoreSourcesJob job = new StoreSourcesJob(this.repository, completion, this.config);
      job.scope = value;
      return job;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((StoreSourcesJob)this.create((CoroutineScope)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      SourceConfig config = this.config;
      SourceRepository repository = this.repository;
      // StoreSourcesTask gets the repository, a null continuation and the config, in that order.
      return CoroutineLauncher.launch(coroutineScope, null, null, new StoreSourcesTask(repository, null, config), 3);
   }
}
