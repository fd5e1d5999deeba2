/*
 * Extends DiscoveryWorkflows and additionally keeps a WorkflowManager. The other constructor
 * arguments go straight to the superclass.
 */
package search.result;

import app.expression.WorkflowStore;
import app.workflow.storage.WorkflowManager;

import java.util.LinkedHashMap;

public final class ConfiguredWorkflow extends DiscoveryWorkflows {

   public final WorkflowManager config;
   public ConfiguredWorkflow(WorkflowStore store, io.branch.search.internal.workflow.WorkflowLoggerConfig loggerConfig, LinkedHashMap registry, search.suggest.SearchRecorder runner, io.branch.search.internal.workflow.SearchWorkflowEnvironment environment, io.branch.search.internal.workflow.dictionary.ResourceStringProvider dictionary, WorkflowManager config) {
      // The superclass expects the logger config before the store, the reverse of this
      // constructor's parameter order.
      super(loggerConfig, store, registry, runner, environment, dictionary);
      this.config = config;
   }
}
