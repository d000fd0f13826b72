/*
 * Caches the first result of a wrapped provider with double-checked locking, so the delegate runs
 * at most once and is then released.
 */
package com.google.firebase.components;

import com.google.firebase.inject.Provider;

class s<T> implements Provider<T> {
  private volatile Provider<T> b;
  private volatile Object a = c;

  /**
   * Private sentinel meaning not yet computed, so even a null result stays cached.
   */
  private static final Object c = new Object();

  s(Provider<T> delegate) {
    this.b = delegate;
  }

  @Override
  public T get() {
    Object result = a;
    if (result == c) {
      synchronized (this) {
        result = a;
        if (result == c) {
        	this.a = this.b.get();
          result = this.a;
          this.b = null;
        }
      }
    }
    //noinspection unchecked
    return (T) result;
  }
}
