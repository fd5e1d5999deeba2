/*
 * Runs as a suspend block that receives a coroutine scope and launches an IteratorForwarder in it
 * for a SourceStore and a SourceConfig. It records each launched Job in a list supplied by the
 * caller. create copies all three captures into a fresh instance and stores the scope on it.
 * Because the list reference is copied, not the list itself, every run through any copy appends to
 * the same list.
 */
package app.flow;

import app.channels.SourceConfig;
import app.channels.SourceStore;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import app.coroutines.CoroutineLauncher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class LaunchSourceStoreJob extends SuspendLambda implements Function2<Object, Object, Object> {
   public Object scope;
   /**
    * Shared with every copy made by create. Each invokeSuspend call adds exactly one Job to it.
    */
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
      ResultKt.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      SourceConfig config = this.config;
      SourceStore sourceStore = this.sourceStore;
      // The launcher's result is typed as Job here, so it can be kept in the list.
      Job launched = CoroutineLauncher.launch(coroutineScope, null, null, new IteratorForwarder(sourceStore, config, null), 3);
      // The block's result is the Boolean that List.add returns, not the Job itself.
      return this.jobs.add(launched);
   }
}
