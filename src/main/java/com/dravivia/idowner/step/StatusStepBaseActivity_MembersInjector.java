/*
 * Sets the logger field declared in StatusStepBaseActivity from a kept Provider, asking it for a
 * logger on each injectMembers call.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class StatusStepBaseActivity_MembersInjector implements MembersInjector<StatusStepBaseActivity> {
  private final Provider<SecureLogger> loggerProvider;

  public StatusStepBaseActivity_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<StatusStepBaseActivity> create(Provider<SecureLogger> loggerProvider) {
    return new StatusStepBaseActivity_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(StatusStepBaseActivity instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Static, so subclass injectors can reuse it, as RequestPendingStatusStep_MembersInjector does
   * for the inherited field.
   */
  public static void injectLogger(StatusStepBaseActivity instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
