// Stand-in for Firebase common's com.google.firebase.events.Event (not served): an event of a type with its
// payload, as dispatched by the project's own com.google.firebase.components.r (the event bus).
package com.google.firebase.events;

public class Event<T> {
    private final Class<T> type;
    private final T payload;

    public Event(Class<T> type, T payload) {
        this.type = type;
        this.payload = payload;
    }

    public Class<T> getType() {
        return type;
    }

    public T getPayload() {
        return payload;
    }
}
