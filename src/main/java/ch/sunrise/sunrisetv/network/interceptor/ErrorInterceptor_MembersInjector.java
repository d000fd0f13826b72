/*
 * Fills ErrorInterceptor's package-visible analytics tracker field from a Provider. It asks the
 * provider once per injection and rejects a null target with a NullPointerException.
 */
package ch.sunrise.sunrisetv.network.interceptor;

import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ErrorInterceptor_MembersInjector implements MembersInjector<ErrorInterceptor> {
  private final Provider<AnalyticsTracker> errorReporterProvider;

  public ErrorInterceptor_MembersInjector(Provider<AnalyticsTracker> errorReporterProvider) {
    this.errorReporterProvider = errorReporterProvider;
  }

  public static MembersInjector<ErrorInterceptor> create(Provider<AnalyticsTracker> errorReporterProvider) {
    return new ErrorInterceptor_MembersInjector(errorReporterProvider);
  }

  @Override
  public void injectMembers(ErrorInterceptor instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider's own scope decides whether interceptors share one tracker instance.
    instance.errorReporter = errorReporterProvider.get();
  }
}
