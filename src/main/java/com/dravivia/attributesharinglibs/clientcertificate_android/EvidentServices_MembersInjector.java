/*
 * Supplies the logger field of an EvidentServices object from a Dagger provider after
 * construction, not through its constructor; each injectMembers call asks the provider for a fresh
 * value.
 */
package com.dravivia.attributesharinglibs.clientcertificate_android;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EvidentServices_MembersInjector implements MembersInjector<EvidentServices> {
  private final Provider<SecureLogger> secureLoggerProvider;

  public EvidentServices_MembersInjector(Provider<SecureLogger> secureLoggerProvider) {
    this.secureLoggerProvider = secureLoggerProvider;
  }

  public static MembersInjector<EvidentServices> create(Provider<SecureLogger> secureLoggerProvider) {
    return new EvidentServices_MembersInjector(secureLoggerProvider);
  }

  @Override
  public void injectMembers(EvidentServices instance) {
    injectSecureLogger(instance, secureLoggerProvider.get());
  }

  /**
   * Writes the package-private field directly, so this class must stay in the same package as
   * EvidentServices.
   */
  public static void injectSecureLogger(EvidentServices instance, SecureLogger secureLogger) {
    instance.secureLogger = secureLogger;
  }
}
