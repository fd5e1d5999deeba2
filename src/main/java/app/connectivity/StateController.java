/*
 * Reads a boolean state and requests a new one, reporting the outcome as a CommonUtils result.
 */
package app.connectivity;

import app.config2.CommonUtils;

public interface StateController {
    boolean getCurrentState();

    CommonUtils requestState(boolean enabled);
}
