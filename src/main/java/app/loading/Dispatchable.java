/*
 * Declares a single no-argument callback, dispatch, for implementers to run.
 */
package app.loading;

public interface Dispatchable
{
  void dispatch();
}
