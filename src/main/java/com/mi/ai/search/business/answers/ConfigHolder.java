/*
 * Holds one config, looked up from the service registry when the class first initializes.
 */
package com.mi.ai.search.business.answers;

import app.registry.AiAnswerConfig;
import app.registry.ServiceRegistry;

public abstract class ConfigHolder {
    public static final AiAnswerConfig geminiConfig = (AiAnswerConfig) ServiceRegistry.getService();
}
