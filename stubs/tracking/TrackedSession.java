package tracking;

import omidsession.OmidSession;

/** Stand-in for the Open Measurement SDK's ad session (no registry serves the SDK): its state publisher. */
public final class TrackedSession {
    public final OmidSession session = new OmidSession();
}
