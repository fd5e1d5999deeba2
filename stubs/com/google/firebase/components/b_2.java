// Stand-in for Firebase's traced component registrar entry (firebase-common 20.0.0 lacks it): the factory it wraps.
package com.google.firebase.components;

public final class b_2 {
    public final d_2 f;

    public b_2(d_2 f) {
        this.f = f;
    }
}
