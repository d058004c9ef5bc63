/*
 * Dagger members injector for RequestShareInfoActivity: it holds a SecureLogger provider and, on
 * each injectMembers call, asks the provider for a logger and stores it in the activity's
 * package-visible logger field.
 */
package com.dravivia.idowner.ui;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestShareInfoActivity_MembersInjector implements MembersInjector<RequestShareInfoActivity> {
  private final Provider<SecureLogger> loggerProvider;

  public RequestShareInfoActivity_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<RequestShareInfoActivity> create(
      Provider<SecureLogger> loggerProvider) {
    return new RequestShareInfoActivity_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(RequestShareInfoActivity instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Static so a ready logger can be set directly, bypassing the provider.
   */
  public static void injectLogger(RequestShareInfoActivity instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
