/*
 * Coroutine body that builds and shows the privacy guide screen on a PrivacyGuideActivity, in the
 * Kotlin suspend-lambda shape: invoke makes a fresh copy through create and runs invokeSuspend
 * with Unit. The body never suspends, and it returns Unit whether or not it changed the screen.
 */
package app.privacy;

import app.cache.base.SearchEvent;
import app.tracking.SuggestionLoader;
import app.util5.CommonUtils;
import kotlin.Unit;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import com.mi.appfinder.ui.globalsearch.privacy.PrivacyGuideActivity;
import kotlinx.coroutines.CoroutineScope;
import io.sentry.MixedUiHelper;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;

public final class ShowPrivacyGuideJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final PrivacyGuideActivity activity;

    public ShowPrivacyGuideJob(PrivacyGuideActivity privacyGuideActivity, Continuation continuation) {
        super(2, continuation);
        this.activity = privacyGuideActivity;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ShowPrivacyGuideJob(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ShowPrivacyGuideJob showPrivacyGuideJob = (ShowPrivacyGuideJob) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        showPrivacyGuideJob.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        PrivacyGuideActivity privacyGuideActivity = this.activity;
        // Only show the guide while the activity is still alive.
        if (privacyGuideActivity.isFinishing() || privacyGuideActivity.isDestroyed()) {
            return Unit.INSTANCE;
        }
        // The helper becomes the activity's sentryHub, and its root view becomes the content view,
        // so the activity keeps a reference to the same helper whose view it displays.
        MixedUiHelper mixedUiHelper = new MixedUiHelper(privacyGuideActivity);
        privacyGuideActivity.sentryHub = mixedUiHelper;
        privacyGuideActivity.setContentView(mixedUiHelper.getRootView());
        // An s_privacy_imp event is reported after the view is set, once for each run that passes
        // the alive check.
        SuggestionLoader.updateOnMainThread(new SearchEvent("s_privacy_imp"), false, false, 3);
        return Unit.INSTANCE;
    }
}
