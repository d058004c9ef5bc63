/*
 * Supplies HomeFragment's logger field from a Provider; each injectMembers call takes a logger
 * from the provider and assigns it through injectLogger.
 */
package com.dravivia.idowner;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeFragment_MembersInjector implements MembersInjector<HomeFragment> {
  private final Provider<SecureLogger> loggerProvider;

  public HomeFragment_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<HomeFragment> create(Provider<SecureLogger> loggerProvider) {
    return new HomeFragment_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(HomeFragment instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Static so a logger can be set directly without going through a provider.
   */
  public static void injectLogger(HomeFragment instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
