/*
 * Assigns the logger field of a ScubaStep: the kept provider is asked for a logger on each
 * injectMembers call, and the static injectLogger writes that logger to the field directly.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ScubaStep_MembersInjector implements MembersInjector<ScubaStep> {
  private final Provider<SecureLogger> loggerProvider;

  public ScubaStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ScubaStep> create(Provider<SecureLogger> loggerProvider) {
    return new ScubaStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(ScubaStep instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(ScubaStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
