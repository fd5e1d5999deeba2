/*
 * Fallback switch for setting types that have no real control. It always reports off, and every
 * attempt to change the state returns a failure result with a fixed message.
 */
package app.search7;

import app.connectivity.FailureResult;
import app.connectivity.StateController;

import app.config2.CommonUtils;

public final class UnsupportedSettingSwitch implements StateController {
    @Override
    public final CommonUtils requestState(boolean newValue) {
        return new FailureResult("不支持的设置类型");
    }

    @Override
    public final boolean getCurrentState() {
        return false;
    }
}
