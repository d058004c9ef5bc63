/*
 * Fills in the logger field of a ShareExistingDataTask. injectMembers fetches a new logger from
 * the Provider on each call and assigns it through the static injectLogger, which can also be
 * called directly with a logger already in hand.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ShareExistingDataTask_MembersInjector
    implements MembersInjector<ShareExistingDataTask> {
  private final Provider<SecureLogger> loggerProvider;

  public ShareExistingDataTask_MembersInjector(Provider<SecureLogger> loggerProvider) {
    this.loggerProvider = loggerProvider;
  }

  public static MembersInjector<ShareExistingDataTask> create(
      Provider<SecureLogger> loggerProvider) {
    return new ShareExistingDataTask_MembersInjector(loggerProvider);
  }

  @Override
  public void injectMembers(ShareExistingDataTask instance) {
    injectLogger(instance, loggerProvider.get());
  }

  public static void injectLogger(
      ShareExistingDataTask instance, SecureLogger logger) {
    // This is a direct write to a package-private field, so this class has to stay in the same
    // package as the task.
    instance.logger = logger;
  }
}
