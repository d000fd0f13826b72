package com.google.firebase.components;

import b.b.b.e.a_2;

class s<T> implements a_2<T> {
  private volatile a_2<T> b;
  private volatile Object a = c;

  private static final Object c = new Object();

  s(a_2<T> delegate) {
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
