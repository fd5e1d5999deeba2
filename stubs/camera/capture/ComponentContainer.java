// Firebase's component container as the app names it (firebase-components 17.0.0 calls it
// com.google.firebase.components.ComponentContainer): what a component factory reads its dependencies from.
package camera.capture;

public interface ComponentContainer extends com.google.firebase.components.ComponentContainer {
}
