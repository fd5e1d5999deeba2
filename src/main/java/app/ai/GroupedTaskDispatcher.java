/*
 * Routes each submitted task to a dispatcher chosen by the task's name, so tasks that share a name
 * always go to the same dispatcher. Dispatchers are created lazily under the instance lock, and
 * flush forwards to every dispatcher created so far.
 */
package app.ai;

import com.google.common.util.concurrent.NumberedThreadFactory;

import java.util.HashMap;
import java.util.Iterator;

public final class GroupedTaskDispatcher implements TaskDispatcher {
    public final com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener factory;
    /**
     * Maps each task name to its dispatcher; stays null until the first submit.
     */
    public HashMap dispatchers;

    public GroupedTaskDispatcher(com.zeus.gmc.sdk.mobileads.columbus.androidx.media3.exoplayer.source.preload.MultiKindProgressListener factory) {
        this.factory = factory;
    }

    @Override
    public final synchronized void flush() {
        HashMap dispatcherMap = this.dispatchers;
        if (dispatcherMap == null) {
            // Nothing has been submitted yet, so there is nothing to flush.
            return;
        }
        Iterator values = dispatcherMap.values().iterator();
        while (values.hasNext()) {
            ((TaskDispatcher) values.next()).flush();
        }
    }

    @Override
    public final synchronized void submit(NamedRunnable task) {
        if (dispatchers == null) {
            dispatchers = new HashMap();
        }

        String name = task.getName();
        TaskDispatcher dispatcher = (TaskDispatcher) dispatchers.get(name);
        if (dispatcher == null) {
            // Each new dispatcher is built from the injected factory's h field, cast to
            // NumberedThreadFactory.
            dispatcher = new SerialDispatcher((NumberedThreadFactory) factory.h);
            dispatchers.put(name, dispatcher);
        }

        dispatcher.submit(task);
    }
}
