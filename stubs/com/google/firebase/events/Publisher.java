// Stand-in for Firebase common's com.google.firebase.events.Publisher (not served): publishes events to the
// subscribed handlers (implemented by the project's com.google.firebase.components.r).
package com.google.firebase.events;

public interface Publisher {
    void publish(Event<?> event);
}
