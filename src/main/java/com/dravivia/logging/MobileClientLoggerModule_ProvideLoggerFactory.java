/*
 * Supplies the Logger binding for injection. Each get() reads the analytics provider, then the
 * log-level provider, and passes both to the module's provideLogger, which returns a
 * FirebaseLogger sharing the module's class array. A null result is rejected with a
 * NullPointerException carrying the given message. proxyProvideLogger makes the same module call
 * with caller-supplied values and skips the null check.
 */
package com.dravivia.logging;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MobileClientLoggerModule_ProvideLoggerFactory implements Factory<Logger> {
  private final MobileClientLoggerModule module;

  private final Provider<FirebaseAnalytics> analyticsProvider;

  private final Provider<Logger.LogLevel> logLevelProvider;

  public MobileClientLoggerModule_ProvideLoggerFactory(
      MobileClientLoggerModule module,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<Logger.LogLevel> logLevelProvider) {  
    this.module = module;
    this.analyticsProvider = analyticsProvider;
    this.logLevelProvider = logLevelProvider;
  }

  @Override
  public Logger get() {  
    // Argument order matches provideLogger's parameters: analytics first, then level.
    return Preconditions.checkNotNull(
        module.provideLogger(analyticsProvider.get(), logLevelProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger> create(
      MobileClientLoggerModule module,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<Logger.LogLevel> logLevelProvider) {  
    return new MobileClientLoggerModule_ProvideLoggerFactory(
        module, analyticsProvider, logLevelProvider);
  }

  public static Logger proxyProvideLogger(
      MobileClientLoggerModule instance, FirebaseAnalytics analytics, Logger.LogLevel logLevel) {  
    return instance.provideLogger(analytics, logLevel);
  }
}
