/*
 * Factory that creates a new LoggerModule on each get() call, reading the Context and the Class
 * array from its two providers at that moment rather than when the factory is built.
 */
package com.dravivia.idowner.logging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LoggerModule_Factory implements Factory<LoggerModule> {
  private final Provider<Context> contextProvider;

  private final Provider<Class[]> clazzProvider;

  public LoggerModule_Factory(Provider<Context> contextProvider, Provider<Class[]> clazzProvider) {
    this.contextProvider = contextProvider;
    this.clazzProvider = clazzProvider;
  }

  @Override
  public LoggerModule get() {
    // Nothing is cached here, so each call yields a separate module and queries both providers
    // again.
    return new LoggerModule(contextProvider.get(), clazzProvider.get());
  }

  public static Factory<LoggerModule> create(
      Provider<Context> contextProvider, Provider<Class[]> clazzProvider) {
    return new LoggerModule_Factory(contextProvider, clazzProvider);
  }
}
