/*
 * Callback that hands its receiver a result wrapped as a no-argument task.
 */
package io.branch.search.internal.services;

public interface ServiceCallback {
    void onResult(kotlin.jvm.functions.Function0<kotlin.Unit> task);
}
