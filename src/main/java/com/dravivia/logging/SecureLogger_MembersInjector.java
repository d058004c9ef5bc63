/*
 * Fills the logger field of an existing SecureLogger from a Logger provider. injectMembers reads
 * the provider once per call and overwrites the logger the constructor set, so the injected logger
 * is the one later log calls use.
 */
package com.dravivia.logging;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SecureLogger_MembersInjector implements MembersInjector<SecureLogger> {
  private final Provider<Logger> loggerProvider;

  public SecureLogger_MembersInjector(Provider<Logger> loggerProvider) {  
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<SecureLogger> create(Provider<Logger> loggerProvider) {  
    return new SecureLogger_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(SecureLogger instance) {  
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(SecureLogger instance, Logger logger) {  
    instance.logger = logger;
  }
}
