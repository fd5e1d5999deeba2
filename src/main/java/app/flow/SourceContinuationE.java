/*
 * Holds the saved state of ProducerKt.produceMapped while it is suspended. When resumed, it
 * records the result and re-enters produceMapped, passing itself as the continuation.
 */
package app.flow;

import app.channels.SourceRepository;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SourceContinuationE extends ContinuationImpl {
   public SourceRepository repository;
   /**
    * The value the suspension resumed with, stored before produceMapped is called again.
    */
   public Object result;
   public int resumeLabel;

   public SourceContinuationE(Continuation completion) {
      super(completion);
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      this.result = result;
      // tell the suspend method it is being resumed
      this.resumeLabel |= Integer.MIN_VALUE;
      return ProducerKt.produceMapped(null, null, this);
   }
}
