/*
 * Carries the state of DebugOptionsManager.executeCommand across suspensions, including the key,
 * prefix and iterator in use; invokeSuspend stores the resumed value, sets the top bit of label
 * without touching its lower bits, and re-enters executeCommand with a null argument and this
 * object.
 */
package app.debug2;

import java.util.Iterator;

public final class SuspendIterationContinuation extends lc.c_2 {
    public DebugOptionsManager stateMachine;
    public String key;
    public String prefix;
    public Iterator iterator;
    public Object value;
    public int label;
    public final DebugOptionsManager owner;

    public SuspendIterationContinuation(DebugOptionsManager debugOptionsManager, lc.c_2 continuation) {
        super(continuation);
        this.owner = debugOptionsManager;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.executeCommand(null, this);
    }
}
