// Firebase datatransport's transport backend (not served): adds what it needs to an event before it is stored.
package delivery;

import transport.TransportEvent;

public interface DeliveryBackend {
    TransportEvent decorate(TransportEvent event);
}
