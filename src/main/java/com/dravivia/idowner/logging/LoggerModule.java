/*
 * Dagger module that supplies the logging graph: provideLogLevel always yields DEBUG, and that
 * level plus a FirebaseAnalytics instance built from a Context feed a FirebaseLogger. The
 * FirebaseLogger receives the Class array given to the constructor, and provideSecureLogger wraps
 * that logger in a SecureLogger. The constructor's Context is also provided back to the graph for
 * provideFirebaseAnalytics.
 */
package com.dravivia.idowner.logging;

import android.content.Context;

import com.dravivia.logging.FirebaseLogger;
import com.dravivia.logging.Logger;
import com.dravivia.logging.SecureLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.Module;
import dagger.Provides;

import javax.inject.Inject;
import javax.inject.Singleton;

@Module
public class LoggerModule {

	private Context context;
	private final Class[] clazz;
	@Inject
	public LoggerModule(Context context, Class... clazz) {
		this.context = context;
		this.clazz = clazz;
	}

	@Provides
	Logger.LogLevel provideLogLevel() {
		return Logger.LogLevel.DEBUG;
	}

	@Provides
	@Singleton
	FirebaseAnalytics provideFirebaseAnalytics(Context context) {
		return FirebaseAnalytics.getInstance(context);
	}
	@Provides
	Context provideContext() {
		return context;
	}

	@Provides
	@Singleton
	Logger provideLogger( FirebaseAnalytics analytics, Logger.LogLevel logLevel) {
		// Every logger built here gets the same varargs class array from the constructor, and
		// @Singleton keeps one logger per component.
		return new FirebaseLogger(clazz,analytics, logLevel);
	}

	@Provides
	@Singleton
	SecureLogger provideSecureLogger(Logger logger) {
		return new SecureLogger(logger);
	}

}
