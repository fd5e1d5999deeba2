/*
 * Runs as a suspend block that receives a coroutine scope and launches one CollectSourcesTask in
 * it for a repository and a list of source ids. It returns whatever the launcher returns. The
 * constructor captures the repository and the ids. create copies those captures into a fresh
 * instance bound to a new completion and records the scope on that copy. invoke chains create and
 * invokeSuspend, so each call works on its own copy.
 */
package app.flow;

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

import java.util.List;

public final class CollectSourcesJob extends SuspendLambda implements Function2<Object, Object, Object> {
   /**
    * Set only by create. invokeSuspend casts it to CoroutineScope, so it must hold a scope before
    * invokeSuspend runs.
    */
   public Object scope;
   public final SourceRepository repository;
   public final List sourceIds;

   public CollectSourcesJob(SourceRepository repository, Continuation completion, List sourceIds) {
      super(2, completion);
      this.repository = repository;
      this.sourceIds = sourceIds;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      // The captured repository and id list are passed by reference, so every copy works on the
      // same list object.
      CollectSourcesJob job = new CollectSourcesJob(this.repository, completion, this.sourceIds);
      job.scope = value;
      return job;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((CollectSourcesJob)this.create((CoroutineScope)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      ResultKt.throwOnFailure(result);
      CoroutineScope coroutineScope = (CoroutineScope)this.scope;
      List sourceIds = this.sourceIds;
      SourceRepository repository = this.repository;
      // Nothing here suspends, so the launcher's result is returned at once. The task gets the
      // captured repository and ids, with null in its continuation slot.
      return CoroutineLauncher.launch(coroutineScope, null, null, new CollectSourcesTask(repository, null, sourceIds), 3);
   }
}
