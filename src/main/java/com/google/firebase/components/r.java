package com.google.firebase.components;

import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** Manages listeners for and dispatches events to them. */
class r implements Subscriber, Publisher {
  private final Executor c;

  private final Map<Class<?>, ConcurrentHashMap<EventHandler<Object>, Executor>> a =
      new HashMap<>();
  private Queue<Event<?>> b = new ArrayDeque<>();

  r(Executor defaultExecutor) {
    c = defaultExecutor;
  }

  private synchronized Set<Map.Entry<EventHandler<Object>, Executor>> b(Event<?> event) {
    Map<EventHandler<Object>, Executor> subscribers = a.get(event.getType());
    if (subscribers == null) {
      return Collections.emptySet();
    }
    return subscribers.entrySet();
  }

  @Override
  public void publish(Event<?> event) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }
    for (final Map.Entry<EventHandler<Object>, Executor> entry : b(event)) {
      entry.getValue().execute(() -> entry.getKey().handle(event));
    }
  }

  @Override
  public synchronized <T> void subscribe(
      Class<T> type, Executor executor, EventHandler<? super T> handler) {
    com.google.android.gms.common.internal.Preconditions.checkNotNull(type);
    com.google.android.gms.common.internal.Preconditions.checkNotNull(handler);
    com.google.android.gms.common.internal.Preconditions.checkNotNull(executor);
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<>());
    }
    //noinspection unchecked
    a.get(type).put((EventHandler<Object>) handler, executor);
  }

  @Override
  public <T> void subscribe(Class<T> type, EventHandler<? super T> handler) {
    subscribe(type, c, handler);
  }

  void a() {
    Queue<Event<?>> localPending =  null;
    synchronized (this) {
      if (b != null) {
        localPending = b;
        b = null;
      }
    }
    if (localPending == null) {
      return;
    }
    for (Event<?> event : localPending) {
      publish(event);
    }
  }
}
