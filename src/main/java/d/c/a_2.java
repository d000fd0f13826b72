package d.c;

/**
 * Caches the created instance whenever it is requested first time and
 * always returns the cached value.
 *
 */
public final class a_2<T> implements javax.inject.Provider<T>, dagger.Lazy<T> {

  /**
   * Marker for a value that has not been computed yet
   */
  private static final Object c = new Object();

  /**
   * Factory delegate instance
   */
  private volatile javax.inject.Provider<T> a;
  /**
   * Cached value of the delegate provider
   */
  private volatile Object b = c;

  /**
   * @param delegate factory delegate instance. Delegate is executed only once and its result value is cached
   */
  private a_2(javax.inject.Provider<T> delegate) {
    this.a = delegate;
  }

  /**
   * Wraps the given provider so that its result is cached.
   *
   * @param provider scoped factory delegate
   * @return caching wrapper, or the provider itself if it already caches
   */
  public static <T> javax.inject.Provider<T> a(javax.inject.Provider<T> provider) {
    dagger.internal.Preconditions.checkNotNull(provider);

    if (provider instanceof a_2) {
      // already a caching provider, no need to wrap it again
      return provider;
    }
    return new a_2<T>(provider);
  }

  /**
   * Returns value of the factory delegate instance. For the first time delegate result value is cached
   * and then this value is always returned.
   *
   * @return instance from the cache or fresh new instance as delegate result
   * @throws IllegalStateException if recursive delegate result was different than the outer value
   */
  @Override
  @SuppressWarnings("unchecked")
  public T get() {
    // Fast path: once b holds anything but the marker, the lock is skipped. Because b is volatile,
    // other threads see the cached value.
    Object result = this.b;
    // Comparing against the private marker rather than null lets a null delegate result be cached
    // like any other value.
    if (result == c) {
      synchronized (this) {
        // Read again under the lock, since another thread may have stored the value between the
        // first check and entering the lock.
        result = this.b;
        if (result == c) {
          result = a.get();

          // re-entrant call may initialize value. If so - check if result is consistent
          Object initialized = this.b;
          if (initialized != c && initialized != result) {
            throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " +
                    initialized + " & " + result);
          }
          this.b = result;

          // this will release the delegate reference for GC
          a = null;
        }
      }
    }
    return (T) result;
  }
}
