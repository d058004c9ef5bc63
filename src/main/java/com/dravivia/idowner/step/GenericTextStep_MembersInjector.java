/*
 * Dagger members injector that sets the logger field of a GenericTextStep from a provider.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GenericTextStep_MembersInjector implements MembersInjector<GenericTextStep> {
  private final Provider<SecureLogger> loggerProvider;

  public GenericTextStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<GenericTextStep> create(Provider<SecureLogger> loggerProvider) {
    return new GenericTextStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(GenericTextStep instance) {
    // Takes a logger from the provider on each call; injectLogger writes GenericTextStep.logger
    // directly, so that field has to stay non-private.
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(GenericTextStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
