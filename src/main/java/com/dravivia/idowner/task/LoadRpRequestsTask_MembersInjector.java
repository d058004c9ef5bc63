/*
 * Dagger members injector that fills the @Inject SecureLogger field of LoadRpRequestsTask. The
 * field is package-private, so this class, in the same package, can assign it directly. Callers
 * can use create(provider) followed by injectMembers, or call injectLogger with a logger they
 * already hold.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoadRpRequestsTask_MembersInjector implements MembersInjector<LoadRpRequestsTask>
{
    private final Provider<SecureLogger> loggerProvider;

    public LoadRpRequestsTask_MembersInjector(Provider<SecureLogger> loggerProvider)
    {
        this.loggerProvider = loggerProvider;
    }

    public static MembersInjector<LoadRpRequestsTask> create(Provider<SecureLogger> loggerProvider) {
        return new LoadRpRequestsTask_MembersInjector(loggerProvider);
    }

    @Override
    public void injectMembers(LoadRpRequestsTask instance)
    {
        // Asks the provider for a logger on each injection.
        injectLogger(instance, loggerProvider.get());
    }

    public static void injectLogger(LoadRpRequestsTask instance, SecureLogger logger) {
        instance.logger = logger;
    }
}
