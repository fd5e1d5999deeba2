/*
 * Runs as a two-argument suspend function that ignores its list argument and returns a new
 * channel. Capacity -1 is kotlinx.coroutines' CONFLATED, which keeps only the most recently sent
 * element. create discards the value and returns a fresh instance bound to the completion, and
 * invoke chains create and invokeSuspend.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.ResultKt;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.channels.ChannelKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class ErrorCodeFunction extends SuspendLambda implements Function2<Object, Object, Object> {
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
      ResultKt.throwOnFailure(result);
      // The library accepts a conflated capacity only together with BufferOverflow.SUSPEND, so
      // this is the one valid overflow mode here.
      return ChannelKt.Channel(-1, BufferOverflow.SUSPEND, null);
   }
}
