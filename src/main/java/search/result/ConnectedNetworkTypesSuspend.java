/*
 * A Kotlin suspend lambda of two arguments that returns the SearchEnvironment's connected network
 * types. invoke uses create to make a fresh copy bound to the given continuation and runs its body
 * at once. The body does not suspend: it only rethrows a failed incoming result and then asks the
 * environment.
 */
package search.result;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import java.util.List;
import kotlin.Unit;
import app.util5.CommonUtils;

public final class ConnectedNetworkTypesSuspend extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SearchEnvironment workflow;

    public ConnectedNetworkTypesSuspend(SearchEnvironment finder2) {
        this(finder2, null);
    }

    public ConnectedNetworkTypesSuspend(SearchEnvironment finder2, Continuation continuation) {
        super(2, continuation);
        this.workflow = finder2;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ConnectedNetworkTypesSuspend(this.workflow, continuation);
    }

    @Override
    public final Object invoke(Object list, Object continuation) {
        // The first argument is cast to List but then ignored, since create does not keep it.
        return ((ConnectedNetworkTypesSuspend) create((List) list, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure passed in as the resume value is thrown here before the environment is
        // queried.
        CommonUtils.throwOnFailure(result);
        return this.workflow.connectedNetworkTypes();
    }
}
