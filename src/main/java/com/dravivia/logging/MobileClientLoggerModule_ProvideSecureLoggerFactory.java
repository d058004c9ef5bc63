/*
 * Supplies the SecureLogger binding for injection by reading a Logger from its provider on every
 * get() and handing it to the module's provideSecureLogger, which wraps it. A null result from the
 * module throws a NullPointerException with the given message. proxyProvideSecureLogger wraps a
 * caller-supplied logger through the same module method without that null check.
 */
package com.dravivia.logging;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MobileClientLoggerModule_ProvideSecureLoggerFactory implements Factory<SecureLogger> {
  private final MobileClientLoggerModule module;

  private final Provider<Logger> loggerProvider;

  public MobileClientLoggerModule_ProvideSecureLoggerFactory(
      MobileClientLoggerModule module, Provider<Logger> loggerProvider) {  
    this.module = module;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public SecureLogger get() {  
    return Preconditions.checkNotNull(
        module.provideSecureLogger(loggerProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SecureLogger> create(
      MobileClientLoggerModule module, Provider<Logger> loggerProvider) {  
    return new MobileClientLoggerModule_ProvideSecureLoggerFactory(module, loggerProvider);
  }

  public static SecureLogger proxyProvideSecureLogger(
      MobileClientLoggerModule instance, Logger logger) {  
    return instance.provideSecureLogger(logger);
  }
}
