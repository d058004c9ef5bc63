/*
 * Supplies the analytics instance for injection by calling the module's provideFirebaseAnalytics
 * with a context taken from its provider on every get(). get() throws a NullPointerException with
 * the given message if the module returns null. proxyProvideFirebaseAnalytics calls the module
 * method directly with a caller-supplied context and skips that check.
 */
package com.dravivia.logging;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MobileClientLoggerModule_ProvideFirebaseAnalyticsFactory implements Factory<FirebaseAnalytics> {
  private final MobileClientLoggerModule module;

  private final Provider<Context> contextProvider;

  public MobileClientLoggerModule_ProvideFirebaseAnalyticsFactory(
      MobileClientLoggerModule module, Provider<Context> contextProvider) {  
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public FirebaseAnalytics get() {  
    // The provider is asked for a context on each call, and getInstance returns the app's shared
    // analytics instance.
    return Preconditions.checkNotNull(
        module.provideFirebaseAnalytics(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<FirebaseAnalytics> create(
      MobileClientLoggerModule module, Provider<Context> contextProvider) {  
    return new MobileClientLoggerModule_ProvideFirebaseAnalyticsFactory(module, contextProvider);
  }

  public static FirebaseAnalytics proxyProvideFirebaseAnalytics(
      MobileClientLoggerModule instance, Context context) {  
    return instance.provideFirebaseAnalytics(context);
  }
}
