/*
 * Fills in the SecureLogger of an already created CprCertificationStep. Every injectMembers call
 * takes a value from the Provider and stores it in the logger field, replacing any earlier value.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CprCertificationStep_MembersInjector implements MembersInjector<CprCertificationStep> {
  private final Provider<SecureLogger> loggerProvider;

  public CprCertificationStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<CprCertificationStep> create(Provider<SecureLogger> loggerProvider) {
    return new CprCertificationStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(CprCertificationStep instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Static and free of the Provider; it writes the field directly, so logger must not be private.
   */
  public static void injectLogger(CprCertificationStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
