package di.scope;

import inject.Provider;

public final class ScopedProvider implements Provider {
  // Marker for a value that has not been computed yet. Compared by identity.
  public static final Object UNSET = new Object();

  /**
   * @param delegate The provider to obtain a value from.
   * @return The delegate itself if it is already a {@code ScopedProvider}, otherwise a new
   *     {@code ScopedProvider} that caches the first value of the delegate.
   */
  public static Provider of(DelegateProvider delegate) {
    if ((Object) delegate instanceof ScopedProvider) {
      // Avoid double-scoping.
      return delegate;
    }
    ScopedProvider provider = new ScopedProvider();
    provider.instance = UNSET;
    provider.delegate = delegate;
    return provider;
  }

  public volatile DelegateProvider delegate;
  public volatile Object instance;

  @Override
  public final Object get() {
    Object local = instance;
    if (local == UNSET) {
      // Double-checked locking: the delegate is asked only once.
      synchronized (this) {
        if ((local = instance) == UNSET) {
          local = delegate.get();
          Object current = instance;
          // A recursive call through the delegate may already have stored a value.
          if (current != UNSET && current != local) {
            throw new IllegalStateException(
                "Scoped provider was invoked recursively returning different results: "
                    + current
                    + " & "
                    + local
                    + ". This is likely due to a circular dependency.");
          }
          instance = local;
          // Null delegate since no longer needed.
          delegate = null;
        }
      }
    }
    return local;
  }
}
