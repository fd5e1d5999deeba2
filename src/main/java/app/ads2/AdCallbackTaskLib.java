// Left out of the build (README, ads-analytics): the roles of AdCallbackTask that copy the search
// executor hand-off and Firebase Remote Config's fetch continuation (nothing in the tree makes them). Moved whole.
package app.ads2;

import androidx.lifecycle.MutableLiveData;
import kotlin.Unit;
import app.dispatch2.MultiTypeDispatcher;
import app.search5.SearchRunnable;
import task.TaskAction;
import app.task.DispatchTask;
import callables.MultiTypeCallable;
import continuations.MultiTypeContinuation;
import config.FetchResponse;
import config.RemoteConfigFetcher;
import errors.FetchException;
import errors.InstallationException;
import installations.InstallationToken;
import concurrent.callbacks.Completer;
import concurrent.callbacks.CompleterHandler;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;
import v4.FetchCallback;
import com.google.android.gms.tasks.Task;
import v4.TaskCallback;

/**
 * Carries five untyped fields whose types depend on which interface method is called. Each method
 * casts them to its own roles, so the object has to be filled with the values matching the one
 * method that will run.
 */
final class AdCallbackTaskLib
        implements CompleterHandler, ContainerCallback, TaskCallback, ads.columbus.ContainerCallback
{
    Object callback;
    Object request;
    Object results;
    Object item;
    Object owner;

    /**
     * Here owner is an Executor, results a DispatchTask, item a String key, request the MutableLiveData source
     * and callback a TaskAction. The search runs on the executor, and this returns Unit without
     * waiting for it.
     */
    @Override
    public Object attachCompleter(Completer paramCompleter)
    {
        TaskAction action = (TaskAction)callback;
        MutableLiveData source = (MutableLiveData)request;
        DispatchTask dispatchTask = (DispatchTask)results;
        String key = (String)item;
        Executor executor = (Executor)owner;
        // The completer is handed to the runnable together with the other inputs; nothing here
        // completes it.
        executor.execute(new SearchRunnable(dispatchTask, key, action, source, paramCompleter, 1));
        return Unit.INSTANCE;
    }


    /**
     * Here callback is the fetch Date, request the extras map, results the installation-id Task,
     * item the auth-token Task and owner the RemoteConfigFetcher. The id task is checked first, so
     * when both tasks failed, only the id failure is reported.
     */
    @Override
    public Object fetchConfig(FetchCallback fetchCallback) {
        Task failedTask;
        Date date = (Date) this.callback;
        HashMap extras =  (HashMap) this.request;
        RemoteConfigFetcher remoteConfigFetcher = (RemoteConfigFetcher) this.owner;
        if (!((Task) this.results).isSuccessful()) {
            failedTask = Logger2.forException(new InstallationException("Firebase Installations failed to get installation ID for fetch.", ((Task) this.results).getException()));
        } else if (!((Task) this.item).isSuccessful()) {
            failedTask = Logger2.forException(new InstallationException("Firebase Installations failed to get installation auth token for fetch.", ((Task) this.item).getException()));
        } else {
            try {
                // Both tasks have succeeded at this point, so getResult returns their values
                // rather than throwing their failures.
                String installationId = (String) ((Task) this.results).getResult();
                String authToken = ((InstallationToken) ((Task) this.item).getResult()).token;
                FetchResponse response = remoteConfigFetcher.fetch(installationId, authToken, date,
                        extras);
                // A non-zero status returns the response as it is. Status 0 passes
                // response.configs to the cache in two steps on the cache's executor and finishes
                // with a step on the fetcher's own executor.
                return response.status != 0
                        ? Logger2.forResult(response)
                        : Logger2.call(new MultiTypeCallable(3, remoteConfigFetcher.cache, response.configs), remoteConfigFetcher.cache.executor)
                                .then(remoteConfigFetcher.cache.executor, new MultiTypeContinuation(13, remoteConfigFetcher.cache, response.configs))
                                .then(remoteConfigFetcher.executor, new MultiTypeDispatcher(response, 20));
            } catch (FetchException e) {
                return Logger2.forException(e);
            }
        }
        return failedTask;
    }
}
