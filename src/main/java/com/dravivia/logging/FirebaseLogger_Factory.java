/*
 * Builds a FirebaseLogger for injection from three providers: class names, analytics instance and
 * minimum level, read in that order on every get(). Nothing is cached here, so each get()
 * constructs a new logger, and create() only wraps the providers. The argument order matches the
 * FirebaseLogger constructor, which takes the same three values in the same order.
 */
package com.dravivia.logging;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FirebaseLogger_Factory implements Factory<FirebaseLogger> {
  private final Provider<Class[]> clazzesProvider;

  private final Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider;

  private final Provider<Logger.LogLevel> minLogLevelProvider;

  public FirebaseLogger_Factory(
      Provider<Class[]> clazzesProvider,
      Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider,
      Provider<Logger.LogLevel> minLogLevelProvider) {
    this.clazzesProvider = clazzesProvider;
    this.mFirebaseAnalyticsProvider = mFirebaseAnalyticsProvider;
    this.minLogLevelProvider = minLogLevelProvider;
  }

  @Override
  public FirebaseLogger get() {
    return new FirebaseLogger(
        clazzesProvider.get(), mFirebaseAnalyticsProvider.get(), minLogLevelProvider.get());
  }

  public static Factory<FirebaseLogger> create(
      Provider<Class[]> clazzesProvider,
      Provider<FirebaseAnalytics> mFirebaseAnalyticsProvider,
      Provider<Logger.LogLevel> minLogLevelProvider) {
    return new FirebaseLogger_Factory(clazzesProvider, mFirebaseAnalyticsProvider, minLogLevelProvider);
  }
}
