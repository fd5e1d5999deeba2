/*
 * Runs as a suspend block that receives a coroutine scope and launches a ZipCollector in it. The
 * collector gets the captured repository, a SourceConfig and a FunctionValue named cache. create
 * copies those captures into a fresh instance and stores the scope on it. invoke chains create and
 * invokeSuspend and passes on the launcher's result unchanged, so the caller gets whatever the
 * launch returns.
 */
package app.flow;

import app.channels.SourceConfig;
import app.channels.SourceRepository;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.CoroutineScope;
import app.expression.FunctionValue;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProcessSourcesJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Set only by create. It is cast to CoroutineScope in invokeSuspend, so it must be filled
    * first.
    */
   public Object scope;
   public final SourceRepository repository;
   public final SourceConfig config;
   /**
    * Passed through untouched to ZipCollector. This block never calls or reads it.
    */
   public final FunctionValue cache;

   public ProcessSourcesJob(SourceRepository repository, Continuation completion, SourceConfig config, FunctionValue cache) {
      super(2, completion);
      this.repository = repository;
      this.config = config;
      this.cache = cache;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      ProcessSourcesJob job = new ProcessSourcesJob(this.repository, completion, this.config, this.cache);
      job.scope = value;
      return job;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((ProcessSourcesJob)this.create((CoroutineScope)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      SourceConfig config = this.config;
      FunctionValue cache = this.cache;
      SourceRepository repository = this.repository;
      // The collector's constructor takes a null in its second, continuation slot, between
      // repository and config.
      return CoroutineLauncher.launch(coroutineScope, null, null, new ZipCollector(repository, null, config, cache), 3);
   }
}
