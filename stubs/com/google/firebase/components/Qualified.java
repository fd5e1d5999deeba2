// Firebase's qualified component key (firebase-components 17.0.0 has none; components are keyed by class
// there): an unqualified key is the class itself.
package com.google.firebase.components;

public final class Qualified {
    private Qualified() {
    }

    public static <T> Class<T> unqualified(Class<T> type) {
        return type;
    }
}
