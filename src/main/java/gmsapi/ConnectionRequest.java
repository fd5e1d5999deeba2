package gmsapi;

/** A request to connect to a Play services API, answered through a result listener. */
public interface ConnectionRequest {
}
