/*
 * Supplies the activity's logger field. The provider is kept at construction; each injectMembers
 * call fetches a logger from it and assigns it through injectLogger, which callers can also use
 * directly with a given logger.
 */
package com.dravivia.idowner;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RequestDetailActivity_MembersInjector implements MembersInjector<RequestDetailActivity> {
  private final Provider<SecureLogger> loggerProvider;

  public RequestDetailActivity_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<RequestDetailActivity> create(Provider<SecureLogger> loggerProvider) {
    return new RequestDetailActivity_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(RequestDetailActivity instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(RequestDetailActivity instance, SecureLogger logger) {
    // A direct field write works because logger is package-private and this class is in the same
    // package.
    instance.logger = logger;
  }
}
