/*
 * Provider that builds the Logger through LoggerModule.provideLogger, reading analytics and log
 * level from their providers on each get(). Java evaluates arguments left to right, so the
 * analytics provider is queried before the level provider. get() rejects a null result, while
 * proxyProvideLogger passes caller-supplied values straight to the module with no null check.
 */
package com.dravivia.idowner.logging;

import com.dravivia.logging.Logger;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoggerModule_ProvideLoggerFactory implements Factory<Logger> {
  private final LoggerModule module;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<Logger.LogLevel> logLevelProvider;

  public LoggerModule_ProvideLoggerFactory(
      LoggerModule module,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<Logger.LogLevel> logLevelProvider) {
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.logLevelProvider = logLevelProvider;
  }

  @Override
  public Logger get() {
    // The factory keeps no reference to the result, so every call asks the module for a logger
    // again, and the module constructs a new FirebaseLogger each time.
    return Preconditions.checkNotNull(
        module.provideLogger(analyticsProvider.get(), logLevelProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger> create(
      LoggerModule module,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<Logger.LogLevel> logLevelProvider) {
    return new LoggerModule_ProvideLoggerFactory(module, analyticsProvider, logLevelProvider);
  }

  /** Proxies {@link LoggerModule#provideLogger(FirebaseAnalytics, Logger.LogLevel)}. */
  public static Logger proxyProvideLogger(
      LoggerModule instance, FirebaseAnalytics analytics, Logger.LogLevel logLevel) {
    return instance.provideLogger(analytics, logLevel);
  }
}
