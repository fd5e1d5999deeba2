/*
 * Runs as a two-argument suspend function that ignores its list argument and returns a new
 * channel. Its capacity is Integer.MAX_VALUE, which is kotlinx.coroutines' UNLIMITED. create
 * discards the value and returns a fresh instance bound to the completion, and invoke chains
 * create and invokeSuspend.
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

public final class MaxCodeFunction extends SuspendLambda implements Function2<Object, Object, Object> {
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
      ResultKt.throwOnFailure(result);
      // With an unlimited buffer, send never suspends. The SUSPEND overflow mode therefore never
      // takes effect, and memory grows with every unreceived element.
      return ChannelKt.Channel(Integer.MAX_VALUE, BufferOverflow.SUSPEND, null);
   }
}
