/*
 * Fills both logger fields of a RequestPendingStatusStep: the one declared in
 * StatusStepBaseActivity and the one the subclass declares to hide it. Each field gets its own
 * loggerProvider.get() call.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestPendingStatusStep_MembersInjector implements MembersInjector<RequestPendingStatusStep> {
  private final Provider<SecureLogger> loggerProvider;

  public RequestPendingStatusStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<RequestPendingStatusStep> create(Provider<SecureLogger> loggerProvider) {
    return new RequestPendingStatusStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(RequestPendingStatusStep instance) {
    StatusStepBaseActivity_MembersInjector.injectLogger(instance, loggerProvider.get());
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Writes only the subclass field; the base class field is written through
   * StatusStepBaseActivity_MembersInjector.
   */
  public static void injectLogger(RequestPendingStatusStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
