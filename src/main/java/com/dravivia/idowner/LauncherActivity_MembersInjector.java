/*
 * Sets the SecureLogger field of a LauncherActivity. create wraps a provider, and injectMembers
 * takes one logger from that provider and stores it through injectLogger. This must run before the
 * activity first uses its logger.
 */
package com.dravivia.idowner;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LauncherActivity_MembersInjector implements MembersInjector<LauncherActivity> {
  private final Provider<SecureLogger> loggerProvider;

  public LauncherActivity_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<LauncherActivity> create(Provider<SecureLogger> loggerProvider) {
    return new LauncherActivity_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(LauncherActivity instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(LauncherActivity instance, SecureLogger logger) {
    // Assigns the package-private field directly, replacing any earlier value.
    instance.logger = logger;
  }
}
