/*
 * Gives an existing ApiService its SecureLogger by taking a value from the Provider on every
 * injectMembers call and writing it directly into the logger field.
 */
package com.dravivia.idowner.service;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ApiService_MembersInjector implements MembersInjector<ApiService> {
  private final Provider<SecureLogger> loggerProvider;

  public ApiService_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ApiService> create(Provider<SecureLogger> loggerProvider) {
    return new ApiService_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(ApiService instance) {
    injectLogger(instance, loggerProvider.get());
  }

  /**
   * Static so a logger can be set without a provider; the field must be visible within this
   * package.
   */
  public static void injectLogger(ApiService instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
