/*
 * Dagger members injector that assigns the logger field of a FoodHandlingStep from a provider.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FoodHandlingStep_MembersInjector implements MembersInjector<FoodHandlingStep> {
  private final Provider<SecureLogger> loggerProvider;

  public FoodHandlingStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<FoodHandlingStep> create(Provider<SecureLogger> loggerProvider) {
    return new FoodHandlingStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(FoodHandlingStep instance) {
    // Fetches a logger from the provider on every injection; injectLogger sets
    // FoodHandlingStep.logger directly, so the field must stay non-private.
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(FoodHandlingStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
