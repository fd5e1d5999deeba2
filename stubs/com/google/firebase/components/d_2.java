// Stand-in for Firebase's component factory under the app's short name (firebase-components 17.0.0 names it
// ComponentFactory.create): makes a component from the container.
package com.google.firebase.components;

public interface d_2 {
    Object k(camera.capture.ComponentContainer loader);
}
