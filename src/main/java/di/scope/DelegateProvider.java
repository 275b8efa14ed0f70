/*
 * Marks a Provider as one that ScopedProvider.of can wrap with caching.
 */
package di.scope;

import inject.Provider;

public interface DelegateProvider extends Provider {}
