package app.flow;

import app.continuation.Continuation;
import app.coroutine2.Unit;
import app.functions.Function2;
import kc.CoroutineSingletons;
import app.util5.CommonUtils;
import coroutines.internal.SuspendLambdaImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Ignores its arguments; its result depends only on the constant -1 passed to a.
 */
public final class ErrorCodeFunction extends SuspendLambdaImpl implements Function2 {
   public ErrorCodeFunction(int arity, Continuation completion) {
      super(arity, completion);
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      ErrorCodeFunction function = new ErrorCodeFunction(2, completion);
      return function;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((ErrorCodeFunction)this.create((List)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwOnFailure(result);
      ChannelDefaults defaults = ProducerKt.RENDEZVOUS_BUFFER;
      // Sibling functions pass 0, -2 and Integer.MAX_VALUE in this position instead.
      return androidx.activity.x_2.a(-1, 6, null);
   }
}
