/*
 * Dagger members injector that fills the package-private @Inject SecureLogger field of
 * RegisterTask. create(provider) with injectMembers takes the logger from the provider, while
 * injectLogger assigns a logger the caller already holds.
 */
package com.dravivia.idowner.task;

import com.dravivia.logging.SecureLogger;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RegisterTask_MembersInjector implements MembersInjector<RegisterTask>
{
    private final Provider<SecureLogger> loggerProvider;

    public RegisterTask_MembersInjector(Provider<SecureLogger> loggerProvider)
    {
        this.loggerProvider = loggerProvider;
    }

    public static MembersInjector<RegisterTask> create(Provider<SecureLogger> loggerProvider) {
        return new RegisterTask_MembersInjector(loggerProvider);
    }

    @Override
    public void injectMembers(RegisterTask instance)
    {
        // Asks the provider for a logger on each injection.
        injectLogger(instance, loggerProvider.get());
    }

    public static void injectLogger(RegisterTask instance, SecureLogger logger) {
        instance.logger = logger;
    }
}
