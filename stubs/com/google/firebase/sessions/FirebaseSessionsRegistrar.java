// Stand-in for Firebase sessions' component registrar (firebase-sessions is not served): session telemetry
// is not rebuilt, so its components are not made.
package com.google.firebase.sessions;

import com.google.firebase.components.ComponentContainer;

public final class FirebaseSessionsRegistrar {
    private FirebaseSessionsRegistrar() {
    }

    public static Object a(ComponentContainer container) { return null; }

    public static Object b(ComponentContainer container) { return null; }

    public static Object c(ComponentContainer container) { return null; }

    public static Object d(ComponentContainer container) { return null; }

    public static Object e(ComponentContainer container) { return null; }

    public static Object f(ComponentContainer container) { return null; }
}
