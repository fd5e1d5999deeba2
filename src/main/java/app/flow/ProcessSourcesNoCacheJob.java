/*
 * Runs as a suspend block that receives a coroutine scope and launches an IteratorSender in it for
 * a captured repository and SourceConfig. create copies both captures into a fresh instance bound
 * to the new completion and stores the scope on it. invoke chains create and invokeSuspend and
 * returns the launcher's result unchanged. This block captures no FunctionValue, unlike the
 * cache-carrying sibling jobs.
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

public final class ProcessSourcesNoCacheJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Holds the scope given to create. invokeSuspend casts it to CoroutineScope.
    */
   public Object scope;
   public final SourceRepository repository;
   public final SourceConfig config;

   public ProcessSourcesNoCacheJob(SourceRepository repository, Continuation completion, SourceConfig config) {
      super(2, completion);
      this.repository = repository;
      this.config = config;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      ProcessSourcesNoCacheJob job = new ProcessSourcesNoCacheJob(this.repository, completion, this.config);
      job.scope = value;
      return job;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((ProcessSourcesNoCacheJob)this.create((CoroutineScope)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      SourceConfig config = this.config;
      SourceRepository repository = this.repository;
      // Nothing suspends here. IteratorSender receives a null continuation between repository and
      // config.
      return CoroutineLauncher.launch(coroutineScope, null, null, new IteratorSender(repository, null, config), 3);
   }
}
