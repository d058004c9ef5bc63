/*
 * Provides the logger for a SupportActionTask. Each injectMembers call fetches a logger from the
 * Provider and assigns it through the static injectLogger, which callers can also use directly
 * with a logger they already hold.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SupportActionTask_MembersInjector
    implements MembersInjector<SupportActionTask> {
  private final Provider<SecureLogger> loggerProvider;

  public SupportActionTask_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<SupportActionTask> create(Provider<SecureLogger> loggerProvider) {
    return new SupportActionTask_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(SupportActionTask instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(
      SupportActionTask instance, SecureLogger logger) {
    // This writes the task's package-private logger field, so this class has to stay in that
    // package.
    instance.logger = logger;
  }
}
