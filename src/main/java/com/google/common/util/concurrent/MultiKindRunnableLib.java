/*
 * Runs one of many unrelated steps on a single Runnable: the kind in g picks a branch of run(),
 * and the two operand slots h and i are cast to whatever types that branch expects. The branches
 * deliver a future's outcome to its callback, drain a task queue, settle a swipe, handle a sign-in
 * response, animate recycler item changes, load or renew an app set ID, apply measurement consent,
 * screen and property updates, and pass task results to continuations and listeners. A caller must
 * fill h and i with the objects its kind expects before run(), since every branch casts without
 * checking. Kinds 5, 6 and 17 re-post or re-dispatch the same instance, so one object may run
 * several times.
 */
package com.google.common.util.concurrent;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.room.a0_2;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.zav;
import com.google.android.gms.internal.measurement.MultiKindTask;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzn;
import com.google.android.gms.signin.internal.zak;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.mi.ai.search.business.imageSearch.crop.cropview.CropImageView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import miuix.animation.base.AnimConfig;
import miuix.animation.utils.EaseManager;
import miuix.preference.DropDownPreference;
import app.installation.AnalyticsService;
import anim.AnimationItem;
import anim.AnimatorHolder;
import anim.ChangeAnimListener;
import app.js.engine.ApiClient;
import app.js.engine.JsEngine;
import appset.AppSetIdClient;
import appset.AppSetIdException;
import appsetinfo.AppSetIdInfo;
import base.AccountAccessor;
import base.AccountAccessorProxy;
import base.ApiVersion;
import base.Checks;
import callbacks.ErrorCallback;
import connection.ConnectionHandle;
import kotlin.coroutines.EmptyCoroutineContext;
import app.coroutines.CoroutineLauncher;
import coroutines.DispatchQueue;
import coroutines.ResultConsumer;
import app.dispatch3.DispatchHolder;
import drag.DragTracker;
import engine.EntryKey;
import engine.EntryRegistry;
import feature.registry.ParserOptions;
import engine.RegistryException;
import events.Event;
import events.EventSink;
import events.EventSource;
import fallback.Fallbacks;
import fonts.TypefaceHolder;
import futures.FailureCarrier;
import app.rewarded.impl.ResourceHolder;
import app.image.ImageUtils;
import installation.AdvertisingIdFetchTask;
import metrics.ActivityTimer;
import metrics.ConsentSettings;
import metrics.ConsentUtils;
import metrics.Flags;
import metrics.MeasurementCore;
import metrics.MeasurementHolder;
import metrics.QueryInfo;
import app.flags.ResponseSink;
import metrics.ScreenEvent;
import metrics.ScreenTracker;
import metrics.ServiceWrapper;
import metrics.SessionHolder;
import app.flags.SessionLogger;
import app.flags.SessionState;
import metrics.SettingsState;
import metrics.TabImpressionEvent;
import motion.AnimConfigListener;
import motion.AnimHelper;
import prefs.PreferenceHolder;
import queue.TaskQueue;
import request.ResourceHelper;
import results.ResultValue;
import app.altefen.AlteFenDao;
import tasks.AppSetIdCallback;
import tasks.CompleteListener;
import tasks.FetchCallback;
import tasks.FetchResult;
import tasks.SuccessListener;
import tasks.TaskException;
import tasks.TaskHandler;
import tasks.TaskListenerHolder;
import app.util5.CommonUtils;
import values.NoValue;
import views.ViewRegistry;

/** Kinds of MultiKindRunnable that nothing in the app builds, kept whole. */
public final class MultiKindRunnableLib {
    /** The moved members, under the class name they were written for. */
    static final class MultiKindRunnable implements Runnable {
    /**
     * Selects the branch in run() and toString(); it never changes after construction. A kind with
     * no case of its own (9, 12, or 28 and up) falls to the default branch, which treats i as a
     * TaskListenerHolder and h as a FetchCallback.
     */
    public final int g;
    /**
     * First operand. It is not final because kind 6 replaces it with each next task taken from the
     * queue.
     */
    public Object h;
    /**
     * Second operand; most kinds keep the object that owns the state they change here.
     */
    public Object i;

    /**
     * Kind 20 with both slots null. h must be set to a MeasurementHolder and i to the new setting
     * string before run(), or the casts in case 20 fail.
     */
    public MultiKindRunnable() {
        this.g = 20;
    }

    /**
     * The general form: kind, then the first and second operands, stored as given with no checks.
     */
    public MultiKindRunnable(int kind, Object obj, Object obj2) {
        this.g = kind;
        this.h = obj;
        this.i = obj2;
    }

    /**
     * Kind 5. The slots are filled opposite to the argument order: the behavior goes into i and
     * the view into h, which is how case 5 reads them.
     */
    public MultiKindRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean z) {
        this.g = 5;
        this.i = swipeDismissBehavior;
        this.h = view;
    }

    /**
     * Kind 13: runs the Runnable in i, then calls a() on the a0_2 in h while holding the monitor
     * of that object's h field. The finally block makes that call happen even when the task
     * throws, and the task's exception still leaves this method afterwards.
     */
    private final void a() {
        try {
            ((Runnable) this.i).run();
        } finally {
            synchronized (((a0_2) this.h).h) {
                ((a0_2) this.h).a();
            }
        }
    }

    /**
     * Only kind 0 gets its own text, built through an AlteFenDao named after this class with the
     * future callback from i chained in; every other kind uses Object's text.
     */
    @Override // java.lang.Object
    public String toString() {
        switch (this.g) {
            case 0:
                AlteFenDao alteFenDao = new AlteFenDao(MultiKindRunnable.class.getSimpleName());
                MultiKindTask valueHolder = new MultiKindTask(15);
                ((MultiKindTask) alteFenDao.builder).i = valueHolder;
                alteFenDao.builder = valueHolder;
                valueHolder.h = (FutureCallback) this.i;
                return alteFenDao.toString();
            default:
                return super.toString();
        }
    }

    /**
     * Each case returns once its step is done, so exactly one branch runs per call.
     */
    @Override
    public final void run() {
        switch (this.g) {
            // Kind 0 delivers the outcome of the future in h to the FutureCallback in i. A
            // FailureCarrier that already reports a failure skips the get. Otherwise an
            // ExecutionException is unwrapped to its cause and any other throwable is passed on as
            // it is.
            case 0:
                ListenableFuture listenableFuture = (ListenableFuture) this.h;
                FutureCallback futureCallback = (FutureCallback) this.i;
                if (listenableFuture instanceof FailureCarrier) {
                    Throwable failure = ((FailureCarrier) listenableFuture).tryGetFailure();
                    if (failure != null) {
                        futureCallback.onFailure(failure);
                        return;
                    }
                }
                Object value;
                try {
                    value = ImageUtils.getDone(listenableFuture);
                } catch (ExecutionException e) {
                    futureCallback.onFailure(e.getCause());
                    return;
                } catch (Throwable th) {
                    futureCallback.onFailure(th);
                    return;
                }
                // onSuccess sits outside the try, so an exception thrown by the callback itself is
                // not turned into a second onFailure call.
                futureCallback.onSuccess(value);
                return;
            case 1:
                ((ErrorCallback) this.h).onError((Exception) this.i);
                return;
            // Kind 2 shows the bitmap in h on the CropImageView in i. drawMatrix is pointed at the
            // same object as baseMatrix, not a copy, before the new drawable is set.
            case 2:
                CropImageView cropImageView = (CropImageView) this.i;
                cropImageView.drawMatrix = cropImageView.baseMatrix;
                CropImageView.setImageDrawableInternal(cropImageView, new BitmapDrawable(cropImageView.getResources(), (Bitmap) this.h));
                return;
            // Kind 3 takes the helper's lock and then the ParserOptions monitor, in that order.
            // The resource is handed over only if the registry still lists an entry for this
            // helper: pending is acquired first, then onResourceReady is called, then the callback
            // is removed. decrementPending runs whether or not an entry was found.
            case 3:
                ResourceHelper resourceHelper = (ResourceHelper) this.h;
                resourceHelper.stateVerifier.verify();
                synchronized (resourceHelper.lock) {
                    synchronized (((ParserOptions) this.i)) {
                        EntryRegistry registry = ((ParserOptions) this.i).registry;
                        ResourceHelper resourceHelper2 = (ResourceHelper) this.h;
                        EntryKey entryKey = new EntryKey(resourceHelper2, Fallbacks.direct);
                        if (((ArrayList) registry.entries).contains(entryKey)) {
                            ((ParserOptions) this.i).pending.acquire();
                            ParserOptions parserOptions = (ParserOptions) this.i;
                            ResourceHelper resourceHelper3 = (ResourceHelper) this.h;
                            try {
                                // Any throwable from onResourceReady is wrapped in a
                                // RegistryException and leaves before removeCallback and
                                // decrementPending.
                                resourceHelper3.onResourceReady(parserOptions.pending, parserOptions.dataSource, parserOptions.fromAlternateKey);
                            } catch (Throwable th2) {
                                throw new RegistryException(th2);
                            }
                            ((ParserOptions) this.i).removeCallback((ResourceHelper) this.h);
                        }
                        ((ParserOptions) this.i).decrementPending();
                    }
                }
                return;
            case 4:
                ((ResultConsumer) this.h).consume((ResultValue) this.i);
                return;
            // Kind 5 re-posts itself on the view's next animation frame as long as settleStep()
            // returns true. The loop stops once the tracker is null or settling reports that it is
            // done.
            case 5:
                DragTracker dragTracker = ((SwipeDismissBehavior) this.i).a;
                if (dragTracker != null && dragTracker.settleStep()) {
                    WeakHashMap weakHashMap = ViewRegistry.entries;
                    ((View) this.h).postOnAnimation(this);
                }
                return;
            case 6:
                // Runs queued tasks; after 16 of them, hands over to the dispatcher when it asks for it.
                TaskQueue taskQueue;
                DispatchQueue dispatchQueue;
                // Counts the tasks run in this pass. Example: after the 16th task the dispatcher
                // is asked on every following task. If it says no, the loop keeps going; if it
                // says yes, the loop breaks.
                int count = 0;
                while (true) {
                    try {
                        ((Runnable) this.h).run();
                    } catch (Throwable th3) {
                        // A failing task is reported to the coroutine exception handler, and the
                        // loop goes on to the next task instead of stopping.
                        CoroutineLauncher.handleException(EmptyCoroutineContext.INSTANCE, th3);
                    }
                    taskQueue = (TaskQueue) this.i;
                    Runnable next = taskQueue.nextTask();
                    if (next == null) {
                        // An empty queue ends the pass without dispatching again.
                        return;
                    }
                    // The next task is stored before the handover, so a re-dispatched run starts
                    // with that task and none is skipped.
                    this.h = next;
                    count++;
                    if (count < 16) {
                        continue;
                    }
                    dispatchQueue = taskQueue.dispatcher;
                    if (dispatchQueue.isDispatchNeeded(taskQueue)) {
                        break;
                    }
                }
                // Re-queues this same instance on the queue's dispatcher, so other work can run
                // before the rest of the queue.
                dispatchQueue.dispatch(taskQueue, this);
                return;
            // Kind 7 emits the event in i on the source in h, with NoValue as the payload.
            case 7:
                NoValue noValue = NoValue.INSTANCE;
                EventSink eventSink = (EventSink) ((EventSource) this.h);
                eventSink.emit((Event) this.i, noValue);
                return;
            // Kind 8 applies the typeface in i to the holder's target. Nothing happens if the
            // target is null.
            case 8:
                TypefaceHolder typefaceHolder = (TypefaceHolder) ((DispatchHolder) this.h).target;
                if (typefaceHolder != null) {
                    typefaceHolder.applyTypeface((Typeface) this.i);
                    return;
                }
                return;
            // Kind 10 handles a sign-in response. An h of zero on its ConnectionResult counts as
            // success here; any other value is passed to handleSignInFailure unchanged.
            case 10:
                zak signInResponse = (zak) this.h;
                ConnectionResult connectionResult = signInResponse.h;
                boolean succeeded = connectionResult.h == 0;
                ApiClient apiClient = (ApiClient) this.i;
                if (succeeded) {
                    zav resolveAccountResponse = signInResponse.i;
                    Checks.notNull(resolveAccountResponse);
                    ConnectionResult connectionResult2 = resolveAccountResponse.i;
                    // A successful sign-in can still carry a failed inner result. That result is
                    // logged and reported as the failure.
                    if (connectionResult2.h != 0) {
                        String failureText = String.valueOf(connectionResult2);
                        Exception exc = new Exception();
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: " + failureText, exc);
                        apiClient.jsEngine.handleSignInFailure(connectionResult2);
                    } else {
                        JsEngine jsEngine = apiClient.jsEngine;
                        IBinder iBinder = resolveAccountResponse.h;
                        AccountAccessor accountAccessor = null;
                        // A binder in the same process yields its local interface. Otherwise calls
                        // go through an AccountAccessorProxy for the same descriptor. With no
                        // binder the accessor stays null.
                        if (iBinder != null) {
                            int version = ApiVersion.value;
                            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor");
                            if (queryLocalInterface instanceof AccountAccessor) {
                                accountAccessor = (AccountAccessor) queryLocalInterface;
                            } else {
                                accountAccessor = new AccountAccessorProxy(iBinder, "com.google.android.gms.common.internal.IAccountAccessor", 2);
                            }
                        }
                        Set scopes = apiClient.scopes;
                        // The accessor and scopes are stored on the engine only when both are
                        // present. The remote service is requested only if the engine's released
                        // flag is set. Otherwise a ConnectionResult with code 4 is reported as a
                        // failure.
                        if (accountAccessor != null && scopes != null) {
                            jsEngine.accountAccessor = accountAccessor;
                            jsEngine.isolate = scopes;
                            if (jsEngine.released) {
                                ((ConnectionHandle) jsEngine.host).getRemoteService(accountAccessor, scopes);
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", new Exception());
                            jsEngine.handleSignInFailure(new ConnectionResult(4, null, null));
                        }
                    }
                } else {
                    apiClient.jsEngine.handleSignInFailure(connectionResult);
                }
                // Reached by every path that returns normally, so the client is disconnected
                // whether sign-in succeeded or failed.
                apiClient.client.disconnect();
                return;
            // Kind 11 sets the string in h on the DropDownPreference in i. Nothing is called when
            // it equals k1 already or when d(newValue) returns false.
            case 11:
                PreferenceHolder preferenceHolder = (PreferenceHolder) this.i;
                String currentValue = ((DropDownPreference) preferenceHolder.preference).k1;
                String newValue = (String) this.h;
                if (!newValue.equals(currentValue) && ((DropDownPreference) preferenceHolder.preference).d(newValue)) {
                    ((DropDownPreference) preferenceHolder.preference).K(newValue);
                    return;
                }
                return;
            case 13:
                a();
                return;
            // Kind 14 starts the change animations queued in the list in h. For each item, the old
            // view moves by the difference between its target and start and fades out, and the new
            // view returns to zero translation and fades in. Example: fromX 10 and toX 50 give the
            // old view a translationX of 40.
            case 14:
                ArrayList changes = (ArrayList) this.h;
                Iterator it = changes.iterator();
                while (it.hasNext()) {
                    AnimationItem animationItem = (AnimationItem) it.next();
                    AnimatorHolder animatorHolder = (AnimatorHolder) this.i;
                    ViewHolder oldHolder = animationItem.oldHolder;
                    View oldView = oldHolder == null ? null : oldHolder.itemView;
                    ViewHolder newHolder = animationItem.newHolder;
                    View newView = newHolder != null ? newHolder.itemView : null;
                    EaseManager.SpringInterpolator springInterpolator = AnimatorHolder.INTERPOLATOR;
                    ArrayList running = animatorHolder.runningAnimations;
                    if (oldView != null) {
                        ViewPropertyAnimator oldAnimator = oldView.animate().setDuration(animatorHolder.duration);
                        // Holders are added to runningAnimations before start(), so the listener
                        // (tagged 0 for old and 1 for new) finds them there when the animation
                        // ends.
                        running.add(animationItem.oldHolder);
                        oldAnimator.setInterpolator(springInterpolator);
                        oldAnimator.translationX(animationItem.toX - animationItem.fromX);
                        oldAnimator.translationY(animationItem.toY - animationItem.fromY);
                        oldAnimator.alpha(0.0f).setListener(new ChangeAnimListener(animatorHolder, animationItem, oldAnimator, oldView, 0)).start();
                    }
                    if (newView != null) {
                        ViewPropertyAnimator newAnimator = newView.animate();
                        running.add(animationItem.newHolder);
                        newAnimator.setInterpolator(springInterpolator);
                        newAnimator.translationX(0.0f).translationY(0.0f).setDuration(animatorHolder.duration).alpha(1.0f).setListener(new ChangeAnimListener(animatorHolder, animationItem, newAnimator, newView, 1)).start();
                    }
                }
                // The list is emptied only after every item's animators have started, and then it
                // is removed from pendingLists.
                changes.clear();
                ((AnimatorHolder) this.i).pendingLists.remove(changes);
                return;
            // Kind 15 returns the stored app set ID to the callback in i, or makes a new one. A
            // missing last-used time gives an expiry of -1. Because the current time is always
            // above -1, a stored ID with no last-used time is replaced.
            case 15:
                AppSetIdClient appSetIdClient = (AppSetIdClient) this.h;
                Context context = appSetIdClient.context;
                String appSetId = AppSetIdClient.getPrefs(context).getString("app_set_id", null);
                long lastUsed = AppSetIdClient.getPrefs(appSetIdClient.context).getLong("app_set_id_last_used_time", -1L);
                // An ID left unused for 390 days is replaced by a new one.
                long expiry = lastUsed != -1L ? 33696000000L + lastUsed : -1L;
                AppSetIdCallback appSetIdCallback = (AppSetIdCallback) this.i;
                // A kept ID still has its last-used time recorded. If that fails, the callback
                // gets the failure and never gets the ID.
                if (appSetId != null && System.currentTimeMillis() <= expiry) {
                    try {
                        AppSetIdClient.recordUse(context);
                    } catch (AppSetIdException e2) {
                        appSetIdCallback.fail(e2);
                        return;
                    }
                } else {
                    // A new random UUID is committed first, then its use is recorded, then its
                    // creation time is committed. A commit that returns false is logged and ends
                    // in fail(), so succeed() only follows writes that all went through.
                    appSetId = UUID.randomUUID().toString();
                    try {
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().putString("app_set_id", appSetId).commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            Log.e("AppSet", packageName.length() != 0 ? "Failed to store app set ID generated for App ".concat(packageName) : new String("Failed to store app set ID generated for App "));
                            throw new AppSetIdException("Failed to store the app set ID.");
                        }
                        AppSetIdClient.recordUse(context);
                        if (!context.getSharedPreferences("app_set_id_storage", 0).edit().putLong("app_set_id_creation_time", System.currentTimeMillis()).commit()) {
                            String packageName = String.valueOf(context.getPackageName());
                            Log.e("AppSet", packageName.length() != 0 ? "Failed to store app set ID creation time for App ".concat(packageName) : new String("Failed to store app set ID creation time for App "));
                            throw new AppSetIdException("Failed to store the app set ID creation time.");
                        }
                    } catch (AppSetIdException e3) {
                        appSetIdCallback.fail(e3);
                        return;
                    }
                }
                appSetIdCallback.succeed(new AppSetIdInfo(appSetId, 1));
                return;
            // Kind 16 animates the first child of the ViewGroup in h with config kind 0. An
            // AnimConfigListener built on this instance with kind 1 is attached.
            case 16:
                View child = ((ViewGroup) ((View) this.h)).getChildAt(0);
                AnimConfig config = AnimHelper.createConfig(0);
                config.addListeners(new AnimConfigListener(this, 1));
                AnimHelper.animate(child, config);
                return;
            // Kind 17 first calls zzd(). When i_2.k() is true it re-posts itself through zzl() and
            // returns. Otherwise it clears the timer's start time and calls onElapsed() only if a
            // start time was set, so a second run after the reset does nothing.
            case 17:
                ((SessionHolder) this.h).zzd();
                if (io.sentry.hints.i_2.k()) {
                    ((SessionHolder) this.h).zzl().post(this);
                    return;
                }
                boolean started = ((ActivityTimer) this.i).startTime != 0;
                ((ActivityTimer) this.i).startTime = 0L;
                if (started) {
                    ((ActivityTimer) this.i).onElapsed();
                    return;
                }
                return;
            // Kind 18 checks the thread and readiness, builds the info with false, and submits an
            // AdvertisingIdFetchTask of kind 17 that carries the T_2 from h.
            case 18:
                QueryInfo measurementQuery = ((AppMeasurementDynamiteService) this.i).g.getQueryInfo();
                measurementQuery.checkThread();
                measurementQuery.checkReady();
                zzn screenInfo = measurementQuery.buildInfo(false);
                measurementQuery.submit(new AdvertisingIdFetchTask(measurementQuery, screenInfo, (com.google.android.gms.internal.measurement.T_2) this.h, 17));
                return;
            // Kind 19 sets the property in h when its value is non-null and clears it when the
            // value is null. Both happen only when info for its app id is found; otherwise the
            // call ends quietly.
            case 19:
                ServiceWrapper serviceWrapper = (ServiceWrapper) this.i;
                serviceWrapper.sink.ensureReady();
                zzac property = (zzac) this.h;
                Object propertyValue = property.i.zza();
                ResponseSink responseSink = serviceWrapper.sink;
                if (propertyValue != null) {
                    String appId = property.g;
                    Checks.notNull(appId);
                    zzn info = responseSink.findInfo(appId);
                    if (info != null) {
                        responseSink.setProperty(property, info);
                        return;
                    }
                    return;
                }
                String appId2 = property.g;
                Checks.notNull(appId2);
                zzn info2 = responseSink.findInfo(appId2);
                if (info2 != null) {
                    responseSink.clearProperty(property, info2);
                    return;
                }
                return;
            // Kind 20 stores the new setting and resets the settings only when a previous non-null
            // value differs from it. Example: null to "a" gives no reset, "a" to "b" resets, and
            // "b" to "b" does nothing.
            case 20:
                MeasurementCore core = (MeasurementCore) ((MeasurementHolder) this.h).owner;
                SettingsState settings = core.getSettings();
                String previous = settings.currentValue;
                String newSetting = (String) this.i;
                boolean changed = (previous == null || previous.equals(newSetting)) ? false : true;
                settings.currentValue = newSetting;
                if (changed) {
                    core.getSettings().reset();
                    return;
                }
                return;
            // Kind 21 passes the Boolean in h to updateState with true as the second argument.
            case 21:
                ((MeasurementHolder) this.i).updateState((Boolean) this.h, true);
                return;
            // Kind 22 compares the priority of the proposed consent in h with the priority of the
            // one stored under dma_consent_settings. A missing stored string is still parsed and
            // compared.
            case 22:
                ResourceHolder holder = (MeasurementHolder) this.i;
                SessionState sessionState = holder.getRegistry();
                sessionState.checkThread();
                sessionState.checkThread();
                String storedSettings = sessionState.getPrefs().getString("dma_consent_settings", null);
                ConsentSettings current = ConsentSettings.parse(storedSettings);
                ConsentSettings proposed = (ConsentSettings) this.h;
                int proposedPriority = proposed.priority;
                int currentPriority = current.priority;
                // When the proposed consent wins, it is written with apply(), so the write goes to
                // disk in the background. A TabImpressionEvent is submitted only if the DMA flag
                // is enabled and there is no service or its version code is at least 241200; every
                // other case falls back to update(false).
                if (ConsentUtils.canOverride(proposedPriority, currentPriority)) {
                    SharedPreferences.Editor editor = sessionState.getPrefs().edit();
                    editor.putString("dma_consent_settings", proposed.serialized);
                    editor.apply();
                    holder.zzj().info.logValue(proposed, "Setting DMA consent. consent");
                    MeasurementCore core2 = (MeasurementCore) holder.owner;
                    if (core2.config.isEnabled(null, Flags.DMA_CONSENT)) {
                        QueryInfo consentQuery = core2.getQueryInfo();
                        consentQuery.checkThread();
                        consentQuery.checkReady();
                        if (!consentQuery.hasService() || consentQuery.getEnvironment().getVersionCode() >= 241200) {
                            QueryInfo consentQuery2 = core2.getQueryInfo();
                            consentQuery2.checkThread();
                            consentQuery2.checkReady();
                            TabImpressionEvent event = new TabImpressionEvent(1);
                            event.target = consentQuery2;
                            consentQuery2.submit(event);
                            return;
                        }
                    }
                    core2.getQueryInfo().update(false);
                    return;
                }
                // A losing proposal changes nothing stored; only a warning with its priority is
                // logged.
                SessionLogger monitor = holder.zzj();
                Integer boxedPriority = Integer.valueOf(proposedPriority);
                monitor.warning.logValue(boxedPriority, "Lower precedence consent source ignored, proposed source");
                return;
            // Kind 23 sends the current screen to the tracker, with null names and id 0 when h
            // holds no event. afterScreenSent() runs only after a send that does not throw.
            case 23:
                QueryInfo screenQuery = (QueryInfo) this.i;
                ScreenTracker screenTracker = screenQuery.tracker;
                if (screenTracker == null) {
                    screenQuery.zzj().error.log("Failed to send current screen to service");
                    return;
                }
                try {
                    ScreenEvent screenEvent = (ScreenEvent) this.h;
                    if (screenEvent == null) {
                        screenTracker.sendScreen(null, 0L, null, ((MeasurementCore) screenQuery.owner).context.getPackageName());
                    } else {
                        screenTracker.sendScreen(screenEvent.name, screenEvent.id, screenEvent.className, ((MeasurementCore) screenQuery.owner).context.getPackageName());
                    }
                    screenQuery.afterScreenSent();
                    return;
                } catch (RemoteException e4) {
                    screenQuery.zzj().error.logValue(e4, "Failed to send current screen to the service");
                    return;
                }
            // Kind 24 resumes the continuation that d_2.w returns for the h object, with a failed
            // result wrapping the exception in i.
            case 24:
                com.bumptech.glide.d_2.w((retrofit2.q_2) this.h).resumeWith(CommonUtils.failure((Exception) this.i));
                return;
            // Kind 25 hands the object in h to the AnalyticsService in i through its static
            // deliver.
            case 25:
                AnalyticsService.deliver((AnalyticsService) this.i, (com.google.android.gms.internal.consent_sdk.b_2) this.h);
                return;
            // Kind 26 runs the continuation on the finished fetch in h. A canceled fetch cancels
            // the completion instead. A TaskException whose cause is an Exception is unwrapped to
            // that cause; any other exception is set as it is.
            case 26:
                if (((FetchResult) ((FetchCallback) this.h)).canceled) {
                    ((TaskHandler) this.i).completion.cancel();
                    return;
                }
                Object result;
                try {
                    result = ((TaskHandler) this.i).continuation.then((FetchCallback) this.h);
                } catch (TaskException e5) {
                    if (e5.getCause() instanceof Exception) {
                        ((TaskHandler) this.i).completion.setException((Exception) e5.getCause());
                        return;
                    }
                    ((TaskHandler) this.i).completion.setException(e5);
                    return;
                } catch (Exception e6) {
                    ((TaskHandler) this.i).completion.setException(e6);
                    return;
                }
                ((TaskHandler) this.i).completion.setResult(result);
                return;
            // Kind 27 reads the complete listener and calls it while holding the holder's lock, so
            // it cannot be swapped out during the call. A null listener is skipped.
            case 27:
                synchronized (((TaskListenerHolder) this.i).lock) {
                    CompleteListener completeListener = (CompleteListener) ((TaskListenerHolder) this.i).listener;
                    if (completeListener != null) {
                        completeListener.onComplete((FetchCallback) this.h);
                    }
                }
                return;
            // The success counterpart of kind 27: the fetch result is handed to the listener while
            // holding the same lock, and a null listener is skipped.
            default:
                synchronized (((TaskListenerHolder) this.i).lock) {
                    SuccessListener successListener = (SuccessListener) ((TaskListenerHolder) this.i).listener;
                    if (successListener != null) {
                        successListener.onSuccess(((FetchCallback) this.h).getResult());
                    }
                }
                return;
        }
    }
}
}
