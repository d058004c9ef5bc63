/*
 * Provider that obtains FirebaseAnalytics by delegating to LoggerModule.provideFirebaseAnalytics,
 * reading the Context from contextProvider on every get(). get() rejects a null result with the
 * given message. The static proxy calls the module directly with a caller-supplied Context and
 * skips that null check. This class holds no instance between calls.
 */
package com.dravivia.idowner.logging;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LoggerModule_ProvideFirebaseAnalyticsFactory
    implements Factory<FirebaseAnalytics> {
  private final LoggerModule module;

  private final Provider<Context> contextProvider;

  public LoggerModule_ProvideFirebaseAnalyticsFactory(
      LoggerModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {
    // Preconditions.checkNotNull throws NullPointerException carrying this message when the module
    // returns null.
    return Preconditions.checkNotNull(
        module.provideFirebaseAnalytics(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAnalytics> create(
      LoggerModule module, Provider<Context> contextProvider) {
    return new LoggerModule_ProvideFirebaseAnalyticsFactory(module, contextProvider);
  }

  /** Proxies {@link LoggerModule#provideFirebaseAnalytics(Context)}. */
  public static FirebaseAnalytics proxyProvideFirebaseAnalytics(
      LoggerModule instance, Context context) {
    return instance.provideFirebaseAnalytics(context);
  }
}
