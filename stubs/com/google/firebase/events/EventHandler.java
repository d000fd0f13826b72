// Stand-in for Firebase common's com.google.firebase.events.EventHandler (not served): the callback a Subscriber
// registers for one event type. handle takes Event<? extends T> so that the project's event bus
// (com.google.firebase.components.r), which hands an Event<?> to an EventHandler<Object>, compiles as written.
package com.google.firebase.events;

public interface EventHandler<T> {
    void handle(Event<? extends T> event);
}
