// Small replacement for Firebase datatransport's "store this event" step (not served): run by the event
// store in one transaction, it stores the scheduled event (kind 2) for its transport context.
package cameracore;

import eventscheduling.EventScheduler;
import persistence.EventStore;
import synchronization.CriticalSection;
import transport.BackendEntry;
import transport.TransportEvent;

public final class GlideImageCallback implements CriticalSection {
    private final EventScheduler scheduler;
    private final BackendEntry context;
    private final TransportEvent event;
    private final int kind;

    public GlideImageCallback(EventScheduler scheduler, BackendEntry context, TransportEvent event, int kind) {
        this.scheduler = scheduler;
        this.context = context;
        this.event = event;
        this.kind = kind;
    }

    @Override
    public Object execute() {
        return ((EventStore) scheduler.guard).persist(context, event);
    }
}
