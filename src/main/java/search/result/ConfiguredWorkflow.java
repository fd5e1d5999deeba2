package search.result;

import app.expression.WorkflowStore;
import app.workflow.storage.WorkflowManager;

import java.util.LinkedHashMap;

public final class ConfiguredWorkflow extends DiscoveryWorkflows {

   public final WorkflowManager config;
   public ConfiguredWorkflow(WorkflowStore store, io.branch.search.internal.workflow.e_2 loggerConfig, LinkedHashMap registry, io.branch.search.internal.workflow.k_2 runner, SearchEnvironment environment, io.branch.search.internal.workflow.dictionary.a dictionary, WorkflowManager config) {
      // The parent takes the logger config first and the store second, the reverse of this
      // constructor's order.
      super(loggerConfig, store, registry, runner, environment, dictionary);
      this.config = config;
   }
}
