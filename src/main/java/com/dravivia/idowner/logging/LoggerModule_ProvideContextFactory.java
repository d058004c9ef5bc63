/*
 * Dagger factory that supplies the Context from LoggerModule.provideContext, throwing a
 * NullPointerException if it returns null, because the provides method is not nullable.
 * proxyProvideLogLevel calls the same method without that check.
 */
package com.dravivia.idowner.logging;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoggerModule_ProvideContextFactory implements Factory<Context> {
  private final LoggerModule module;

  public LoggerModule_ProvideContextFactory(LoggerModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return Preconditions.checkNotNull(
        module.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Context> create(LoggerModule module) {
    return new LoggerModule_ProvideContextFactory(module);
  }

  /** Proxies {@link LoggerModule#provideContext()}. */
  public static Context proxyProvideLogLevel(LoggerModule instance) {
    return instance.provideContext();
  }
}
