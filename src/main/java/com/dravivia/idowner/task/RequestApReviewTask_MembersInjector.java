/*
 * Dagger members injector that fills the package-private @Inject SecureLogger field of
 * RequestApReviewTask. It is used through create(provider) and injectMembers, or through
 * injectLogger with an existing logger. recreateTask copies the logger itself, so this injector
 * runs only for the first instance.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RequestApReviewTask_MembersInjector implements MembersInjector<RequestApReviewTask>
{
    private final Provider<SecureLogger> loggerProvider;

    public RequestApReviewTask_MembersInjector(Provider<SecureLogger> loggerProvider) {
        this.loggerProvider = loggerProvider;
    }

    public static MembersInjector<RequestApReviewTask> create(Provider<SecureLogger> loggerProvider) {
        return new RequestApReviewTask_MembersInjector(loggerProvider);
    }

    @Override
    public void injectMembers(RequestApReviewTask instance)
    {
        // Asks the provider for a logger on each injection.
        injectLogger(instance, loggerProvider.get());
    }

    public static void injectLogger(RequestApReviewTask instance, SecureLogger logger) {
        instance.logger = logger;
    }
}
