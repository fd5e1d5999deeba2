package app.js.engine;

import java.util.HashMap;
import java.util.Map;

import api.ConnectionHandle;

/**
 * One API client connection as the call manager keeps it: the client and the listeners that
 * calls registered on it.
 */
public class ClientRequest {
    public ConnectionHandle client;
    public final Map registeredListeners = new HashMap();
}
