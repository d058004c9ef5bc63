/*
 * Provider that wraps a Logger in a SecureLogger via LoggerModule.provideSecureLogger, fetching
 * the Logger from loggerProvider on every get(). The wrapped instance is whatever that provider
 * returns at the time of the call. get() throws on a null result, while the static proxy forwards
 * a caller-given Logger without checking.
 */
package com.dravivia.idowner.logging;

import com.dravivia.logging.Logger;
import com.dravivia.logging.SecureLogger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoggerModule_ProvideSecureLoggerFactory implements Factory<SecureLogger> {
  private final LoggerModule module;

  private final Provider<Logger> loggerProvider;

  public LoggerModule_ProvideSecureLoggerFactory(
      LoggerModule module, Provider<Logger> loggerProvider) {
    this.module = module;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SecureLogger get() {
    // The module creates a new SecureLogger on every call, and this factory does not cache it.
    return Preconditions.checkNotNull(
        module.provideSecureLogger(loggerProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecureLogger> create(
      LoggerModule module, Provider<Logger> loggerProvider) {
    return new LoggerModule_ProvideSecureLoggerFactory(module, loggerProvider);
  }

  /** Proxies {@link LoggerModule#provideSecureLogger(Logger)}. */
  public static SecureLogger proxyProvideSecureLogger(LoggerModule instance, Logger logger) {
    return instance.provideSecureLogger(logger);
  }
}
