/*
 * Builds the logging module itself for injection by reading the context and class-array providers
 * on each get() and passing both to the module's injectable constructor. The array reaches the
 * varargs parameter as the whole array, not as one element. Each get() returns a new module.
 */
package com.dravivia.logging;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileClientLoggerModule_Factory implements Factory<MobileClientLoggerModule> {
  private final Provider<Context> contextProvider;

  private final Provider<Class[]> clazzProvider;

  public MobileClientLoggerModule_Factory(
      Provider<Context> contextProvider, Provider<Class[]> clazzProvider) {
    this.contextProvider = contextProvider;
    this.clazzProvider = clazzProvider;
  }

  @Override
  public MobileClientLoggerModule get() {
    return new MobileClientLoggerModule(contextProvider.get(), clazzProvider.get());
  }

  public static Factory<MobileClientLoggerModule> create(
      Provider<Context> contextProvider, Provider<Class[]> clazzProvider) {
    return new MobileClientLoggerModule_Factory(contextProvider, clazzProvider);
  }
}
