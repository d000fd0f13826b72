package com.google.firebase.components;

import b.b.b.d.a_2;
import b.b.b.d.b_2;
import b.b.b.d.c_2;
import b.b.b.d.d_2;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** Manages listeners for and dispatches events to them. */
class r implements d_2, c_2 {
  private final Executor c;

  private final Map<Class<?>, ConcurrentHashMap<b_2<Object>, Executor>> a =
      new HashMap<>();
  private Queue<a_2<?>> b = new ArrayDeque<>();

  r(Executor defaultExecutor) {
    c = defaultExecutor;
  }

  private synchronized Set<Map.Entry<b_2<Object>, Executor>> b(a_2<?> event) {
    Map<b_2<Object>, Executor> subscribers = a.get(event.b());
    if (subscribers == null) {
      return Collections.emptySet();
    }
    return subscribers.entrySet();
  }

  @Override
  public void a(a_2<?> event) {
    com.google.android.gms.common.internal.q.a(event);
    synchronized (this) {
      if (b != null) {
        b.add(event);
        return;
      }
    }
    for (final Map.Entry<b_2<Object>, Executor> entry : b(event)) {
      entry.getValue().execute(() -> entry.getKey().a(event));
    }
  }

  @Override
  public synchronized <T> void a(
      Class<T> type, Executor executor, b_2<? super T> handler) {
    com.google.android.gms.common.internal.q.a(type);
    com.google.android.gms.common.internal.q.a(handler);
    com.google.android.gms.common.internal.q.a(executor);
    if (!a.containsKey(type)) {
      a.put(type, new ConcurrentHashMap<>());
    }
    //noinspection unchecked
    a.get(type).put((b_2<Object>) handler, executor);
  }

  @Override
  public <T> void a(Class<T> type, b_2<? super T> handler) {
    a(type, c, handler);
  }

  void a() {
    Queue<a_2<?>> localPending =  null;
    synchronized (this) {
      if (b != null) {
        localPending = b;
        b = null;
      }
    }
    if (localPending == null) {
      return;
    }
    for (a_2<?> event : localPending) {
      a(event);
    }
  }
}
