/*
 * Provider for the log level that delegates each get() to LoggerModule.provideLogLevel, which
 * returns DEBUG.
 */
package com.dravivia.idowner.logging;

import com.dravivia.logging.Logger;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggerModule_ProvideLogLevelFactory implements Factory<Logger.LogLevel> {
  private final LoggerModule module;

  public LoggerModule_ProvideLogLevelFactory(LoggerModule module) {
    this.module = module;
  }

  @Override
  public Logger.LogLevel get() {
    // A null level is rejected with NullPointerException here, while proxyProvideLogLevel below
    // returns the module's value unchecked.
    return Preconditions.checkNotNull(
        module.provideLogLevel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger.LogLevel> create(LoggerModule module) {
    return new LoggerModule_ProvideLogLevelFactory(module);
  }

  /** Proxies {@link LoggerModule#provideLogLevel()}. */
  public static Logger.LogLevel proxyProvideLogLevel(LoggerModule instance) {
    return instance.provideLogLevel();
  }
}
