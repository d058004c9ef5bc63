/*
 * Supplies the minimum log level for injection by calling the module's provideLogLevel on each
 * get(), which yields DEBUG. get() rejects a null result with a NullPointerException, whereas
 * proxyProvideLogLevel calls the module directly with no null check.
 */
package com.dravivia.logging;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MobileClientLoggerModule_ProvideLogLevelFactory implements Factory<Logger.LogLevel> {
  private final MobileClientLoggerModule module;

  public MobileClientLoggerModule_ProvideLogLevelFactory(MobileClientLoggerModule module) {  
    this.module = module;
  }

  @Override
  public Logger.LogLevel get() {  
    return Preconditions.checkNotNull(
        module.provideLogLevel(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Logger.LogLevel> create(MobileClientLoggerModule module) {  
    return new MobileClientLoggerModule_ProvideLogLevelFactory(module);
  }

  public static Logger.LogLevel proxyProvideLogLevel(MobileClientLoggerModule instance) {  
    return instance.provideLogLevel();
  }
}
