/*
 * Sets the logger field of a SubmitDataTask from a Provider. Each injectMembers call fetches one
 * logger and assigns it through the static injectLogger, which can also be called directly with a
 * logger that already exists.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SubmitDataTask_MembersInjector
    implements MembersInjector<SubmitDataTask> {
  private final Provider<SecureLogger> loggerProvider;

  public SubmitDataTask_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<SubmitDataTask> create(Provider<SecureLogger> loggerProvider) {
    return new SubmitDataTask_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(SubmitDataTask instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(SubmitDataTask instance, SecureLogger logger) {
    // The field being written is package-private, so this class only works from inside the task's
    // package.
    instance.logger = logger;
  }
}
