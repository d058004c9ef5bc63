/*
 * Sets the logger field of a ShareAgreementTask from a Provider. injectMembers asks the provider
 * for a logger on each call and then assigns it through the static injectLogger, which callers can
 * also use directly with a logger they already have.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareAgreementTask_MembersInjector
    implements MembersInjector<ShareAgreementTask> {
  private final Provider<SecureLogger> loggerProvider;

  public ShareAgreementTask_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ShareAgreementTask> create(Provider<SecureLogger> loggerProvider) {
    return new ShareAgreementTask_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(ShareAgreementTask instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(ShareAgreementTask instance, SecureLogger logger) {
    // This writes the task's package-private field directly, so this class must stay in the same
    // package and that field must not become private.
    instance.logger = logger;
  }
}
