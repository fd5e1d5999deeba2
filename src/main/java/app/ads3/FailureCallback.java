/*
 * Callback contract with one method that receives a FailureInfo describing a failure.
 */
package app.ads3;

import app.failure.FailureInfo;

public interface FailureCallback {
  void onFailure(FailureInfo error);
}
