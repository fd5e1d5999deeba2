/*
 * Holds the saved state of DiscoveryWorkflows.runWorkflow while it is suspended. When resumed, it
 * records the result and re-enters runWorkflow on the owning workflow, passing itself in the
 * continuation slot.
 */
package search.result;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import search.suggest.RequestData;

public final class WorkflowStepAContinuation extends ContinuationImpl {
   /**
    * This field, request and state keep the suspended call's locals across the suspension.
    */
   public DiscoveryWorkflows workflow;
   public RequestData request;
   public PseudoRequest state;
   public Object result;
   public int resumeLabel;
   /**
    * The instance whose runWorkflow is called again on resume.
    */
   public final DiscoveryWorkflows owner;

   public WorkflowStepAContinuation(DiscoveryWorkflows owner, ContinuationImpl completion) {
      super(completion);
      this.owner = owner;
   }

   @Nullable
   @Override
   public final Object invokeSuspend(@NotNull Object result) {
      this.result = result;
      // tell the suspend method it is being resumed
      this.resumeLabel |= Integer.MIN_VALUE;
      return this.owner.runWorkflow(null, null, null, this);
   }
}
