// Stand-in for Play services common's com.google.android.gms.common.internal.Preconditions (not served): the
// null check the project's com.google.firebase.components.r makes on events, types, handlers and executors.
package com.google.android.gms.common.internal;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
