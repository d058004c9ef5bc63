/*
 * Gives an existing AlcoholHandlingStep its SecureLogger. injectMembers asks the Provider for a
 * value on every call, so whether instances share one logger depends on that Provider.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AlcoholHandlingStep_MembersInjector implements MembersInjector<AlcoholHandlingStep> {
  private final Provider<SecureLogger> loggerProvider;

  public AlcoholHandlingStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<AlcoholHandlingStep> create(Provider<SecureLogger> loggerProvider) {
    return new AlcoholHandlingStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(AlcoholHandlingStep instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(AlcoholHandlingStep instance, SecureLogger logger) {
    // Writes the field directly, so logger must not be private; it can also be called without any
    // Provider.
    instance.logger = logger;
  }
}
