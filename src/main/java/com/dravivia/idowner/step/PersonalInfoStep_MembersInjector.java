/*
 * Sets the logger field of a PersonalInfoStep from the kept Provider, which injectMembers asks for
 * a logger on each call.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonalInfoStep_MembersInjector implements MembersInjector<PersonalInfoStep> {
  private final Provider<SecureLogger> loggerProvider;

  public PersonalInfoStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<PersonalInfoStep> create(Provider<SecureLogger> loggerProvider) {
    return new PersonalInfoStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(PersonalInfoStep instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Writes the field directly, so it can be called with any logger and needs no provider.
   */
  public static void injectLogger(PersonalInfoStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
