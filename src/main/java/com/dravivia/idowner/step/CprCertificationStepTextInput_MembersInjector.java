/*
 * Injects a SecureLogger into an existing CprCertificationStepTextInput. The Provider is held for
 * the injector's lifetime and asked for a value on each injectMembers call, and that value is
 * written directly into the step's logger field.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CprCertificationStepTextInput_MembersInjector implements MembersInjector<CprCertificationStepTextInput> {
  private final Provider<SecureLogger> loggerProvider;

  public CprCertificationStepTextInput_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<CprCertificationStepTextInput> create(
      Provider<SecureLogger> loggerProvider) {
    return new CprCertificationStepTextInput_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(CprCertificationStepTextInput instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Usable without a Provider. Since it assigns the field directly, logger must stay visible
   * within this package.
   */
  public static void injectLogger(CprCertificationStepTextInput instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
