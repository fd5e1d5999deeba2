// Stand-in for Google Play services' Api.Client (play-services-base, not served by Maven Central):
// a connection to a Play services API.
package api;

public interface ConnectionHandle {
    void disconnect();

    boolean isConnected();
}
