/*
 * Runs as a suspend block that receives a coroutine scope and launches a ListSender in it for
 * captured sources and a SourceConfig. create copies the captures into a fresh instance and stores
 * the scope on that copy. invoke then runs that copy's invokeSuspend. Unlike the sibling jobs,
 * this block does not pass on the launched job: both invoke and invokeSuspend end with Unit.
 */
package app.flow;

import app.channels.SourceConfig;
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

import java.util.List;

public final class LaunchHandlerJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Filled in by create with the caller's scope. invokeSuspend casts it to CoroutineScope, so it
    * must be set first.
    */
   public Object scope;
   public final List sources;
   public final SourceConfig config;

   public LaunchHandlerJob(List sources, SourceConfig config, Continuation completion) {
      super(2, completion);
      this.sources = sources;
      this.config = config;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      LaunchHandlerJob job = new LaunchHandlerJob(this.sources, this.config, completion);
      job.scope = value;
      return job;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      LaunchHandlerJob job = (LaunchHandlerJob)this.create((CoroutineScope)arg, (Continuation)completion);
      Unit unit = Unit.INSTANCE;
      // The value of invokeSuspend is dropped, and the caller always receives Unit.
      job.invokeSuspend(unit);
      return unit;
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      SourceConfig config = this.config;
      List sources = this.sources;
      // The job returned by the launcher is neither stored nor returned. ListSender receives the
      // captured sources and config, with a null continuation.
      CoroutineLauncher.launch(coroutineScope, null, null, new ListSender(sources, config, null), 3);
      return Unit.INSTANCE;
   }
}
