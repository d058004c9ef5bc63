/*
 * Dagger members injector that fills Update1's package-visible logger field. injectMembers fetches
 * a SecureLogger from the provider on each call. injectLogger sets the field directly from a
 * logger the caller already holds.
 */
package com.dravivia.idowner.update.updates;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class Update1_MembersInjector implements MembersInjector<Update1> {
  private final Provider<SecureLogger> loggerProvider;

  public Update1_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<Update1> create(Provider<SecureLogger> loggerProvider) {
    return new Update1_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(Update1 instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(Update1 instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
