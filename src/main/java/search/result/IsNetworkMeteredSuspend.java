package search.result;

import coroutines.Continuation;
import coroutines.internal.SuspendLambdaImpl;
import functions.Function2;
import kc.CoroutineSingletons;
import java.util.List;
import app.coroutine2.Unit;
import app.util5.CommonUtils;

/**
 * Two-argument suspend lambda that ignores its list argument and returns the workflow's
 * metered-network flag without suspending.
 */
public final class IsNetworkMeteredSuspend extends SuspendLambdaImpl implements Function2 {
    public final io.branch.search.internal.workflow.a workflow;

    public IsNetworkMeteredSuspend(io.branch.search.internal.workflow.a finder2, Continuation continuation) {
        super(2, continuation);
        this.workflow = finder2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new IsNetworkMeteredSuspend(this.workflow, continuation);
    }

    @Override
    public final Object invoke(Object list, Object continuation) {
        // The list is handed to create but not kept, and the body always resumes with Unit.
        return ((IsNetworkMeteredSuspend) create((List) list, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // The resumed value goes through throwOnFailure before the workflow is queried.
        CommonUtils.throwOnFailure(result);
        return this.workflow.isNetworkMetered();
    }
}
