/*
 * Builds a ConsoleLogger for injection by reading the class-array provider on every get(); it
 * keeps no instance, so each get() returns a new logger, and create() only wraps the provider.
 */
package com.dravivia.logging;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConsoleLogger_Factory implements Factory<ConsoleLogger> {
  private final Provider<Class[]> clazzesProvider;

  public ConsoleLogger_Factory(Provider<Class[]> clazzesProvider) {  
    this.clazzesProvider = clazzesProvider;
  }

  @Override
  public ConsoleLogger get() {  
    return new ConsoleLogger(clazzesProvider.get());
  }

  public static Factory<ConsoleLogger> create(Provider<Class[]> clazzesProvider) {  
    return new ConsoleLogger_Factory(clazzesProvider);
  }
}
