/*
 * Holds the suspended state of DebugOptionsManager.applyConfig between resumptions: invokeSuspend
 * records the resumed value, sets the top bit of label while keeping its lower bits, and calls
 * applyConfig again with null arguments and this object as the continuation.
 */
package app.debug2;

import config.ConfigValue;

public final class SuspendContinuation extends lc.c_2 {
    public DebugOptionsManager stateMachine;
    public ConfigValue result;
    public Object value;
    public int label;
    public final DebugOptionsManager owner;

    public SuspendContinuation(DebugOptionsManager debugOptionsManager, lc.c_2 continuation) {
        super(continuation);
        this.owner = debugOptionsManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.applyConfig(null, null, this);
    }
}
