/*
 * Runs as a two-argument suspend function that ignores its list argument and returns the session's
 * isConnected value. create discards the value and makes a fresh instance sharing the same
 * SearchEnvironment, and invoke chains create and invokeSuspend.
 */
package search.result;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import app.util5.CommonUtils;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class IsConnectedFunction extends SuspendLambda implements Function2<Object, Object, Object> {
   public final SearchEnvironment session;

   /**
    * Builds an instance with a null completion, which is used only as a template for create.
    */
   public IsConnectedFunction(SearchEnvironment session) {
      this(session, null);
   }

   public IsConnectedFunction(SearchEnvironment session, Continuation completion) {
      super(2, completion);
      this.session = session;
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      IsConnectedFunction function = new IsConnectedFunction(this.session, completion);
      return function;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((IsConnectedFunction)this.create((List)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // Rethrows a failed resume value before the session is queried.
      CommonUtils.throwOnFailure(result);
      return this.session.isConnected();
   }
}
