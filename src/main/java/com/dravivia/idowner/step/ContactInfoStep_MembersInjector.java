/*
 * Sets the SecureLogger on a ContactInfoStep that already exists, taking a value from the stored
 * Provider each time injectMembers runs and assigning it straight to the logger field.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactInfoStep_MembersInjector implements MembersInjector<ContactInfoStep> {
  private final Provider<SecureLogger> loggerProvider;

  public ContactInfoStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ContactInfoStep> create(Provider<SecureLogger> loggerProvider) {
    return new ContactInfoStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(ContactInfoStep instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Static entry point that skips the Provider; it needs the logger field to be visible within
   * this package.
   */
  public static void injectLogger(ContactInfoStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
