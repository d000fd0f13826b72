// Stand-in for Firebase common's com.google.firebase.inject.Provider (not served): supplies an instance on get()
// (the project's com.google.firebase.components.s is a lazy Provider over another).
package com.google.firebase.inject;

public interface Provider<T> {
    T get();
}
