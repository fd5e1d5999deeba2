// Firebase sessions' subscriber marker (firebase-sessions is not served): what session subscribers register as.
package R5;

public interface Marker {
}
