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
 * Ignores its arguments; its result depends only on Integer.MAX_VALUE passed to a.
 */
public final class MaxCodeFunction extends SuspendLambdaImpl implements Function2 {
   public MaxCodeFunction(int arity, Continuation completion) {
      super(arity, completion);
   }

   @NotNull
   @Override
   public final Continuation create(@Nullable Object value, @NotNull Continuation completion) {
      MaxCodeFunction function = new MaxCodeFunction(2, completion);
      return function;
   }

   @Nullable
   @Override
   public final Object invoke(Object arg, Object completion) {
      return ((MaxCodeFunction)this.create((List)arg, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      CommonUtils.throwOnFailure(result);
      ChannelDefaults defaults = ProducerKt.RENDEZVOUS_BUFFER;
      // Sibling functions pass 0, -1 and -2 in this position instead.
      return androidx.activity.x_2.a(Integer.MAX_VALUE, 6, null);
   }
}
