package app.flow;

import app.channels.SourceConfig;
import app.channels.SourceStore;
import app.continuation.Continuation;
import app.coroutine2.Unit;
import app.coroutines.CoroutineLauncher;
import app.coroutines.CoroutineScope;
import app.coroutines.Job;
import app.functions.Function2;
import kc.CoroutineSingletons;
import app.util5.CommonUtils;
import coroutines.internal.SuspendLambdaImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Coroutine body that launches an IteratorForwarder over the store and config, then records the
 * new job in a shared list.
 */
public final class LaunchSourceStoreJob extends SuspendLambdaImpl implements Function2 {
   public Object scope;
   public final List jobs;
   public final SourceStore sourceStore;
   public final SourceConfig config;

   public LaunchSourceStoreJob(List jobs, SourceStore sourceStore, SourceConfig config, Continuation completion) {
      super(2, completion);
      this.jobs = jobs;
      this.sourceStore = sourceStore;
      this.config = config;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      // The jobs list is shared by reference, so every instance appends to the same list.
      LaunchSourceStoreJob job = new LaunchSourceStoreJob(this.jobs, this.sourceStore, this.config, completion);
      job.scope = value;
      return job;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((LaunchSourceStoreJob)this.create((CoroutineScope)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      SourceConfig config = this.config;
      SourceStore sourceStore = this.sourceStore;
      Job launched = CoroutineLauncher.launch(coroutineScope, null, null, new IteratorForwarder(sourceStore, config, null), 3);
      // Returns the boolean result of add, not the job; callers reach the job only through the
      // list.
      return this.jobs.add(launched);
   }
}
