/*
 * Dagger members injector that fills the logger field of a DocScanningStep from a provider.
 */
package com.dravivia.idowner.step;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DocScanningStep_MembersInjector implements MembersInjector<DocScanningStep> {
  private final Provider<SecureLogger> loggerProvider;

  public DocScanningStep_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<DocScanningStep> create(Provider<SecureLogger> loggerProvider) {
    return new DocScanningStep_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(DocScanningStep instance) {
    // Asks the provider for a logger on each injection; injectLogger assigns the field directly,
    // so DocScanningStep.logger has to stay non-private.
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(DocScanningStep instance, SecureLogger logger) {
    instance.logger = logger;
  }
}
