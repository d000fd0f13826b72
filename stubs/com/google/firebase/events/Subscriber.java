// Stand-in for Firebase common's com.google.firebase.events.Subscriber (not served): registers handlers for an
// event type, on a given or the default executor (implemented by the project's com.google.firebase.components.r).
package com.google.firebase.events;

import java.util.concurrent.Executor;

public interface Subscriber {
    <T> void subscribe(Class<T> type, Executor executor, EventHandler<? super T> handler);

    <T> void subscribe(Class<T> type, EventHandler<? super T> handler);
}
