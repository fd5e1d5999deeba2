/*
 * Marker interface that adds no members to FailureCallbackBase.
 */
package app.ads3;

public interface RetryFailureCallback extends FailureCallbackBase {}
