/*
 * Supplies the logging graph for the mobile client: the stored context feeds the analytics
 * instance, which together with the fixed DEBUG level builds a FirebaseLogger, which in turn is
 * wrapped by a SecureLogger. Each provides method marked singleton is built once per component.
 */
package com.dravivia.logging;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.Provides;

import java.util.Arrays;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Sets up dependency injection for logging on the Mobile Client app.
 */
@dagger.Module
public class MobileClientLoggerModule {
    private Context context;

    private final Class[] clazz;

    public Class[] getClazz(){
        // Returns a copy, so callers cannot change the stored array, while the constructor keeps
        // the caller's array as passed and provideLogger hands that same array to the logger.
        return Arrays.copyOf(clazz, clazz.length);
    }

    @Inject
    public MobileClientLoggerModule(Context context, final Class... clazz){
        this.context = context;
        this.clazz = clazz;
    }

    @Provides
    Logger.LogLevel provideLogLevel(){
        // DEBUG is the lowest level, so FirebaseLogger's filter lets every entry through.
        return Logger.LogLevel.DEBUG;
    }

    @Provides @Singleton
    FirebaseAnalytics provideFirebaseAnalytics(Context context){
      return FirebaseAnalytics.getInstance(context);
    }

    @Provides @Singleton
    Context provideContext(){
        return context;
    }

    @Provides @Singleton
    Logger provideLogger(FirebaseAnalytics analytics, Logger.LogLevel logLevel){
        return new FirebaseLogger(this.clazz, analytics, logLevel);
    }

    @Provides @Singleton
    SecureLogger provideSecureLogger(Logger logger){
        return new SecureLogger(logger);
    }
}
