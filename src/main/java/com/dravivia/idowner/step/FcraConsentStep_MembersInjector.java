/*
 * Dagger members injector that sets the logger field of a FcraConsentStep from a provider.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FcraConsentStep_MembersInjector implements MembersInjector<FcraConsentStep> {
  private final Provider<SecureLogger> loggerProvider;

  public FcraConsentStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<FcraConsentStep> create(Provider<SecureLogger> loggerProvider) {
    return new FcraConsentStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(FcraConsentStep instance) {
    // Each injection asks the provider for a logger; injectLogger writes FcraConsentStep.logger
    // directly, so that field cannot be made private.
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(FcraConsentStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
