package ad.omid;

import tracking.TrackedSession;

import java.util.ArrayList;

/**
 * Stand-in for the Open Measurement SDK's ad session registry: the sessions being measured. The
 * app starts no OM session (the SDK is not served), so it stays empty.
 */
public final class CarouselItem {
    public static final CarouselItem registry = new CarouselItem();
    public final ArrayList<TrackedSession> sessions = new ArrayList<>();
}
